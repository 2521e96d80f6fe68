// Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK (not served): Fabric.with accepts the
// kits and does nothing else; nothing is started and nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
