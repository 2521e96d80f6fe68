/*
 * Gives a no-op default for the listener's full-screen click callback.
 */
package com.teldevia.android.video;

public final class VodControllerListenerDefaults {

	public static void onFullScreenClicked(VodController.VodControllerListener listener) {

	}

}
