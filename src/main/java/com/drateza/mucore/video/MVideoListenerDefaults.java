package com.drateza.mucore.video;

/**
 * Static no-op bodies that mirror the MVideoListener defaults; isFullscreen returns false.
 */
public final class MVideoListenerDefaults {
    public static void $default$onPlayStateChange(MVideoListener _this, PlayState state) {
    }

    public static void $default$onSeekProcessed(MVideoListener _this) {
    }

    public static void $default$onReadyPlay(MVideoListener _this) {
    }

    public static boolean $default$isFullscreen(MVideoListener _this) {
        return false;
    }
}
