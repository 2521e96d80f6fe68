// Stand-in for com.crashlytics.android.Crashlytics of the Crashlytics SDK (not served): the kit
// given to Fabric.with; it reports no crashes anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
