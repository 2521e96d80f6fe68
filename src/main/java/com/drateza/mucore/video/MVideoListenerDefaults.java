/*
 * Static fallbacks for MVideoListener callbacks: the three void methods do nothing, and
 * isFullscreen reports false whatever listener is passed.
 */
package com.drateza.mucore.video;

public final class MVideoListenerDefaults {
    public static void onPlayStateChange(MVideoListener listener, PlayState state) {
    }

    public static void onSeekProcessed(MVideoListener listener) {
    }

    public static void onReadyPlay(MVideoListener listener) {
    }

    public static boolean isFullscreen(MVideoListener listener) {
        return false;
    }
}
