/*
 * Floating video panel that shows a buffering progress bar and hides it once buffering updates
 * stop. While the panel is shown, a ControlReceiver feeds values into onBufferProgress. That
 * method updates the bar through setBuffer and runs a 100 ms Timer that counts remainingTime down
 * to hideProgressBar. Listener classes in this package reach its fields directly, such as task,
 * lastTouchY and volumeLayout.
 */
package com.teldevia.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import teldevia.com.floating_view.FloatVideoLayout;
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

}
