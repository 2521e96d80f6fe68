/*
 * Records video from a surface source, with microphone audio, into a timestamped MP4 in the
 * storage root using MediaRecorder. Callers run prepare, which tears down any previous recorder
 * and configures a new one, then start, then stop. The recorder field is null whenever no usable
 * recorder exists, and both start and stop check it.
 */
package com.drateza.mucore.video_recorder;

import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class VideoRecorder {
    MediaRecorder recorder;
    View targetView;

    public VideoRecorder(View use_this_view, ImageView imv)
    {
        targetView = use_this_view;
    }
    private void configureRecorder(String path)
    {
        // MediaRecorder requires the sources before the output format, and the format before the
        // file, size and encoders; reordering these calls makes it throw IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // The path prepare built and returns.
        recorder.setOutputFile(path);
        // Takes the view's current pixel size, so the view must already be laid out or both values
        // are zero.
        recorder.setVideoSize(targetView.getWidth(), targetView.getHeight());
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 5*1024*1024 is 5,242,880 bits per second.
        recorder.setVideoEncodingBitRate(5*1024*1024);
        recorder.setVideoFrameRate(15);

        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener(){
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
            }
        });
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener(){
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
            }
        });

        try {
            recorder.prepare();
        } catch (IOException e) {
            // A failed prepare releases the recorder, so prepare returns null and start does nothing.
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }
    /**
     * The name is twg_ plus a timestamp accurate to the second, so two prepares within the same
     * second produce the same path.
     */
    private String buildOutputPath()
    {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if(!root.endsWith("/")) root += "/";
        return root + "twg_" + sdf.format(c.getTime()) + ".mp4";
    }
    /**
     * Stops any previous recorder first, then builds a fresh one. Returns the output path, or null
     * when prepare threw IOException.
     */
    public String prepare()
    {
        stop();
        String fname = buildOutputPath();
        recorder = new MediaRecorder();
        configureRecorder(fname);
        return recorder == null ? null : fname;
    }
    public void start()
    {
        if(recorder != null) recorder.start();
    }
    /**
     * Clears the listeners before stopping so no callbacks reach a recorder being torn down. Once
     * recorder is null, further calls return at once.
     */
    public void stop()
    {
        if(recorder == null) return;
        recorder.setOnErrorListener(null);
        recorder.setOnInfoListener(null);
        recorder.setPreviewDisplay(null);
        // MediaRecorder.stop throws if start was never called or nothing was recorded; the
        // recorder is reset and released all the same.
        try {
            recorder.stop();
        } catch (RuntimeException e) {
        }
        recorder.reset();
        recorder.release();
        recorder = null;
    }
}
