/*
 * A client binds to get the service through RecordBinder, then calls setConfig and setMediaProject
 * before startRecord; recording ends through stopRecord or when the projection itself stops. The
 * running flag ties the two paths together, so a second start or stop is ignored.
 */
package com.drateza.mucore.video_recorder;

import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;

/**
 * Bound service that records the screen: the MediaProjection mirrors the display into a
 * VirtualDisplay drawing on a MediaRecorder's input surface, which writes FileMgr.filename.
 */
public class ScreenService extends Service {
    /**
     * Held from setMediaProject; startRecord stays a no-op while this is null.
     */
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private boolean running;
    /**
     * Used as the video size and the virtual display size; these stay 0 until setConfig is called.
     */
    private int width;
    private int height;
    private int dpi;

    public class RecordBinder extends Binder {
        public ScreenService getRecordService() {
            return ScreenService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    public void setConfig(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    public void setMediaProject(MediaProjection projection) {
        mediaProjection = projection;
    }

    public boolean isRunning() {
        return running;
    }

    public void startRecord() {
        // Nothing happens without a projection or while a recording is already running.
        if (mediaProjection == null || running) return;
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: sources first, then the output format, then the file,
        // size and encoders, and prepare last.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(FileMgr.filename);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // This is 5,242,880 bits per second.
        mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // If prepare fails, running stays false, so stopRecord remains a no-op.
            return;
        }
        // the system asks for a callback before a projection starts capturing
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // When the system ends the projection, the recording is finished too.
                stopRecord();
            }
        }, null);
        // The recorder's input surface only exists after prepare, so the display is created here,
        // before start.
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenService", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
        running = true;
    }

    public void stopRecord() {
        if (!running) return;
        // Cleared before mediaProjection.stop(), so the onStop callback that call triggers returns
        // early at the guard.
        running = false;
        mediaRecorder.stop();
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
        virtualDisplay.release();
        mediaProjection.stop();
    }
}
