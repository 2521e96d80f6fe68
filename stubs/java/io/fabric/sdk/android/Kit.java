// Stand-in for io.fabric.sdk.android.Kit of the Fabric SDK (not served): a component that
// Fabric.with accepts.
package io.fabric.sdk.android;

public abstract class Kit {
}
