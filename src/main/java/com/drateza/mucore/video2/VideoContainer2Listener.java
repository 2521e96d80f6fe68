/*
 * Callbacks a video container uses to report clicks, fullscreen toggles, readiness and
 * position-timer requests, keyed by the container's index.
 */
package com.drateza.mucore.video2;

import android.graphics.Bitmap;

public interface VideoContainer2Listener {
    /**
     * view click
     */
    void onViewClick(int index);

    /**
     * full screen clicked
     */
    void onFullScreenClicked(boolean full);

    /**
     * init done
     */
    void onInitDone(int index);

    void startPlayerPositionTimer(int index);

    void take360View();

    void onGet360Bitmap(Bitmap bitmap);
}
