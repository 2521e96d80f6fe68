/*
 * Floating video panel that shows a buffering progress bar and hides it once buffering updates
 * stop. While the panel is shown, a ControlReceiver feeds values into onBufferProgress. That
 * method updates the bar through setBuffer and runs a 100 ms Timer that counts remainingTime down
 * to hideProgressBar. Its nested listener classes reach its fields directly, such as task,
 * lastTouchY and volumeLayout.
 */
package com.teldevia.android;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import teldevia.com.floating_view.FloatVideoLayout;
import teldevia.com.play_module.PlayService;
import teldevia.com.play_module.receivers.ControlReceiver;

public class FloatVideoView extends FloatVideoLayout {

    MTask task;
    ImageView playPauseImage;
    RelativeLayout volumeLayout;
    RelativeLayout progressLayout;
    float lastTouchY;
    Timer bufferTimer;
    /**
     * Milliseconds left before the bar is hidden; it is decremented on the Timer thread.
     */
    int remainingTime;
    ControlReceiver controlReceiver;

    public FloatVideoView(Context context) {
        super(context);
    }

    /**
     * A bar already on screen is kept; otherwise a fresh one is inflated and added, and any
     * addView failure is ignored.
     */
    private void showProgressBar() {
        if (progressLayout != null) {
            if (progressLayout.isShown()) {
                return;
            }
        }
        progressLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.float_view_progress_bar, this, false);
        try {
            addView(progressLayout);
        } catch (Exception e) {

        }
    }

    private void hideProgressBar() {
        if (progressLayout != null) {
            if (progressLayout.isShown()) {
                try {
                    removeView(progressLayout);
                } catch (Exception e) {

                }
                progressLayout = null;
            }
        }
    }

    private void onBufferProgress(int buffer) {
        // Only values below 100 refill the window: 40 sets 2000, and if no further value under 100
        // arrives, the bar hides twenty 100 ms ticks later.
        if (buffer < 100) {
            remainingTime = 2000;
        }
        setBuffer(buffer);
        // At most one timer runs at a time; it nulls itself when it runs out, so the next update
        // starts another.
        if (bufferTimer == null) {
            bufferTimer = new Timer();
            // hides the progress bar once no buffering update arrived for a while
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    remainingTime -= 100;
                    if (remainingTime <= 0) {
                        post(() -> hideProgressBar());
                        cancel();
                        bufferTimer = null;
                    }
                }
            };
            bufferTimer.schedule(timerTask, 100, 100);
        }
    }

    private void setBuffer(int buffer) {
        // A full buffer never brings the bar up; it only updates a bar that is already shown.
        if (progressLayout == null || !progressLayout.isShown()) {
            if (buffer == 100) {
                return;
            }
            showProgressBar();
        }
        if (progressLayout != null) {
            ProgressBar progressBar = progressLayout.findViewById(R.id.progressBar);
            if (progressBar.getProgress() != buffer) {
                progressBar.setProgress(buffer);
            }
        }
    }

    @Override
    public void setFloatView(boolean shown, String type) {
        super.setFloatView(shown, type);
        // The null check stops a repeated show from registering twice; hiding unregisters, ignores
        // failures and clears the field so the next show registers again.
        if (shown) {
            if (controlReceiver != null) {
                return;
            }
            controlReceiver = new ControlReceiver() {
                @Override
                protected void onBuffer(int type, int progress, String target) {
                    onBufferProgress(type);
                }
            }.register(getContext());

        } else {
            if (controlReceiver != null) {
                try {
                    getContext().unregisterReceiver(controlReceiver);
                } catch (Exception e) {

                }
                controlReceiver = null;
            }

        }
    }

    @Override
    public void showZoomHands(boolean show) {
        super.showZoomHands(show);
        setHandsVisible(!show);
    }

    class MTask extends TimerTask {
        FloatVideoView owner;
        boolean paused;
        int countdown;

        @Override
        public void run() {
            // While paused, the countdown is held at 3000, so after release thirty unpaused runs
            // pass before the hands hide and the task cancels itself.
            if (paused) {
                if (countdown != 3000) {
                    countdown = 3000;
                }
                return;
            }
            countdown -= 100;
            if (countdown <= 0) {
                owner.setHandsVisible(false);
                cancel();
            }
        }
    }

    private void setHandsVisible(boolean show) {

    }

    /**
     * Click handler that brings the app forward by starting its own package's launch intent from the
     * floating panel's context.
     */
    class OpenAppClickListener implements View.OnClickListener {

        FloatVideoView owner;

        @Override
        public void onClick(View v) {
            Intent i = owner.getContext().getPackageManager()
                    .getLaunchIntentForPackage(owner.getContext().getPackageName());
            owner.getContext().startActivity(i);
        }

    }

    /**
     * Play/pause button for the floating panel.
     */
    class PlayPauseClickListener implements View.OnClickListener {

        FloatVideoView owner;

        @Override
        public void onClick(View v) {
            // Inverts the playing state: if stopped, it shows pause and plays with tag plus
            // btnPlay; if playing, it shows play and stops.
            boolean pause = PlayService.isPlaying();
            pause = !pause;
            owner.playPauseImage.setImageResource(pause ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp);
            if (pause) {
                KCmdKt.playChannel(owner.tag + " btnPlay");
            } else {
                KCmdKt.stopChannel();
            }

        }

    }

    /**
     * Touch listener that turns vertical drags into volume steps on the music stream and pauses the
     * hide countdown while a finger is down.
     */
    class VolumeTouchListener implements View.OnTouchListener {

        FloatVideoView owner;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {

                case MotionEvent.ACTION_MOVE:
                    float y = event.getY();

                    // One step is taken per move of more than 30 px from the last step point, and
                    // moving up raises the volume. After a down at y 200, a move to 160 raises and
                    // resets the reference to 160, and a later move to 175 does nothing.
                    if (owner.lastTouchY - y > 30 || y - owner.lastTouchY > 30) {
                        boolean vol_up = y < owner.lastTouchY;
                        owner.lastTouchY = y;
                        AudioManager audio = (AudioManager) owner.getContext().getSystemService(Context.AUDIO_SERVICE);
                        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, vol_up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
                    }
                    return true;

                case MotionEvent.ACTION_DOWN:
                    // Pausing makes MTask hold its countdown at 3000 until ACTION_UP clears the flag.
                    if (owner.task != null) {
                        owner.task.paused = true;
                    }
                    owner.lastTouchY = event.getY();
                    return true;

                case MotionEvent.ACTION_POINTER_DOWN:
                    return false;

                case MotionEvent.ACTION_UP:

                    if (owner.task != null) {
                        owner.task.paused = false;
                    }
                    return true;


            }
            return false;

        }

    }

    /**
     * Adds a vertical-resize icon into the panel's volumeLayout, centred, with wrap-content width and
     * a fixed height from float_view_img_volume_height; volumeLayout must already be set.
     */
    class ResizeIconAdder implements Runnable {

        FloatVideoView owner;

        @Override
        public void run() {
            ImageView iv = new ImageView(owner.getContext());
            iv.setImageResource(R.drawable.resize_ver);
            int height = owner.getResources().getDimensionPixelOffset(R.dimen.float_view_img_volume_height);
            RelativeLayout.LayoutParams ivParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
            ivParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            iv.setLayoutParams(ivParam);
            owner.volumeLayout.addView(iv);
        }

    }

}
