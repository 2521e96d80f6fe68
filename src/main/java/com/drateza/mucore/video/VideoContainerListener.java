/*
 * Callbacks a video container sends to its host: only requestPermissions must be implemented, and
 * the other hooks default to doing nothing.
 */
package com.drateza.mucore.video;

public interface VideoContainerListener {
    default void onVideoClicked(int index, boolean main) {}
    boolean requestPermissions(String[] permissions);
    default void onFullScreenClicked(boolean fullscreen) {}
    default void onReadyPlay(int index) {}
    default void onSeekProcessed() {}
    default void onRecordButtonClicked() {}
}
