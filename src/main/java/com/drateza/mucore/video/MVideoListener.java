/*
 * Callbacks MVideo uses to check fullscreen state and report playback progress.
 */
package com.drateza.mucore.video;

public interface MVideoListener {
    boolean isFullscreen();

    void onReadyPlay();

    void onPlayStateChange(PlayState state);

    void onSeekProcessed();
}
