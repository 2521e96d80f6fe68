/*
 * Static methods with empty bodies, one for each default hook of VideoContainerListener. Each
 * takes the listener plus that hook's parameters and ignores them all.
 */
package com.drateza.mucore.video;

public final class VideoContainerListenerDefaults {
    public static void onRecordButtonClicked(VideoContainerListener listener) {
    }

    public static void onFullScreenClicked(VideoContainerListener listener, boolean fullscreen) {
    }

    public static void onReadyPlay(VideoContainerListener listener, int index) {
    }

    public static void onSeekProcessed(VideoContainerListener listener) {
    }

    public static void onVideoClicked(VideoContainerListener listener, int index, boolean main) {
    }
}
