package com.drateza.mucore.video;

/**
 * Static no-op bodies, one per default callback of VideoContainerListener.
 */
public final class VideoContainerListenerDefaults {
    public static void $default$onRecordButtonClicked(VideoContainerListener _this) {
    }

    public static void $default$onFullScreenClicked(VideoContainerListener _this, boolean fullscreen) {
    }

    public static void $default$onReadyPlay(VideoContainerListener _this, int index) {
    }

    public static void $default$onSeekProcessed(VideoContainerListener _this) {
    }

    public static void $default$onVideoClicked(VideoContainerListener _this, int index, boolean main) {
    }
}
