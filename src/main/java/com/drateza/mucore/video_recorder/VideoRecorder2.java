/*
 * Drives screen recording through a bound ScreenService and the MediaProjection permission flow,
 * reporting each step to a VideoRecordListener. startRecordService must run first: it fetches the
 * projection manager, binds the service and asks the user for capture permission. The activity
 * must forward its results to onActivityResult, which hands the granted projection to the service
 * and starts recording. recordButtonClick either stops recording or asks for permission again, and
 * it needs the service connection to have completed, because screenService stays null until then.
 */
package com.drateza.mucore.video_recorder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.util.DisplayMetrics;

public class VideoRecorder2 {

    final String TAG = VideoRecorder2.class.getSimpleName();

    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private ScreenService screenService;
    /**
     * On bind, passes the display's pixel width, height and density to the service, then tells the
     * listener it is connected.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName name, IBinder service) {

            // Get screen info so I can set my recording resolution accordingly
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The cast requires ScreenService to return a RecordBinder from its bind.
            ScreenService.RecordBinder binder = (ScreenService.RecordBinder) service;
            screenService = binder.getRecordService();
            screenService.setConfig(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);

            listener.onRecordServiceConnected();
        }

        @Override public void onServiceDisconnected(ComponentName name) {
        }
    };
    boolean recordingStarted;
    Activity activity;
    VideoRecordListener listener;

    public VideoRecorder2(Activity context, VideoRecordListener listener)
    {
        activity = context;
        this.listener = listener;
    }
    /**
     * Requires the connection to have been bound by startRecordService.
     */
    public void destroy()
    {
        activity.unbindService(connection);
    }
    public boolean isRecording()
    {
        // Reports false until the service has connected.
        if(screenService == null) return false;
        return screenService.isRunning();
    }
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // 78 matches the request code both capture prompts use.
        if (requestCode == 78) {
            if (resultCode == Activity.RESULT_OK) {
                // Ignores a second grant while recording is under way; recordButtonClick clears
                // the flag on stop.
                if(recordingStarted) return;
                recordingStarted = true;
                mediaProjection = projectionManager.getMediaProjection(resultCode, intent);
                screenService.setMediaProject(mediaProjection);
                screenService.startRecord();

                listener.onStartScreenRecording();
            }
        }
    }
    public void recordButtonClick()
    {
        if(screenService.isRunning())
        {
            screenService.stopRecord();
            listener.onStopScreenRecording();

            recordingStarted = false;
        }
        else
        {
            Intent captureIntent = projectionManager.createScreenCaptureIntent();
            activity.startActivityForResult(captureIntent, 78);
        }
    }
    public void startRecordService()
    {
        projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent intent = new Intent(activity, ScreenService.class);
        activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);

        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        activity.startActivityForResult(captureIntent, 78);
    }
}
