/*
 * Callbacks a screen recorder fires when its service binds and when recording starts or stops.
 */
package com.drateza.mucore.video_recorder;

public interface VideoRecordListener {
    public void onRecordServiceConnected();
    public void onStartScreenRecording();
    public void onStopScreenRecording();
}
