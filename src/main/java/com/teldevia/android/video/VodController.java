/*
 * Inflates and drives an on-screen playback bar with play, rewind, forward and fullscreen buttons,
 * plus a seek bar with elapsed and total time labels. Button taps and seek changes are forwarded
 * to a VodControllerListener. The player pushes state back through setMax, setSeekPosition,
 * setPlayIcon and setFullScreenIcon. set() must run first because it creates controllerView. The
 * setters and getSeekPosition use the view without a null check, while hide, show, isShowing and
 * post handle a null view. A fullscreen tap also requests the opposite orientation on the Activity
 * passed in as context.
 */
package com.teldevia.android.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sky.twgpub.tools.ScreenTools;
import com.teldevia.android.R;
import com.teldevia.android.obj.KSquareImageHeight;
import com.teldevia.base.MLogKt;

import java.util.concurrent.TimeUnit;

//播放控制器
public class VodController implements View.OnClickListener {
    public interface VodControllerListener {
        void onPlayClicked();
        void onRewindForwardClicked(boolean forward);
        void onFullScreenClicked();
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    }

    Context context;
    View controllerView;
    VodControllerListener listener;

    public VodController(Context context, VodControllerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Formats milliseconds as HH:MM:SS by taking the whole hours out of the total minutes and the
     * whole minutes out of the total seconds. For example, 3,725,000 ms gives 1 hour, 62 - 60 = 2
     * minutes and 3725 - 3720 = 5 seconds, so 01:02:05. Hours are not capped, so 100 hours prints
     * as 100.
     */
    public String convert(int duration) {
        return String.format("%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(duration),
            TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
            TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
    }

    /**
     * Returns the seek bar's progress, in the same milliseconds that setMax and setSeekPosition
     * use.
     */
    public int getSeekPosition() {
        return ((SeekBar) controllerView.findViewById(R.id.seek_bar)).getProgress();
    }

    public View getView() {
        return controllerView;
    }

    public void hide() {
        // isShown also requires every ancestor to be visible and attached. A view hidden only by
        // its parent is therefore left as is here and also reported as not showing.
        if (controllerView != null && controllerView.isShown()) {
            controllerView.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        if (controllerView != null && controllerView.isShown()) {
            return true;
        }
        return false;
    }

    /**
     * Works like ScreenButton's toggle but leaves the icon alone; callers update it through
     * setFullScreenIcon.
     */
    private void toggleOrientation() throws IllegalStateException {
        boolean isFull = ScreenTools.isLandscape(context);
        if (isFull) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ScreenTools.isSystemScreenRotationAuto(context)) {
                    ScreenTools.unlockOrientation((Activity) context);
                }
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlay:
                listener.onPlayClicked();
                break;
            case R.id.btnRewind:
                listener.onRewindForwardClicked(false);
                break;
            case R.id.btnForward:
                listener.onRewindForwardClicked(true);
                break;
            case R.id.btnFullScreen:
                // The orientation request is made before the listener is told, so the listener
                // runs after the change has been requested.
                toggleOrientation();
                listener.onFullScreenClicked();
                break;
        }
    }

    /**
     * Queues the runnable on the view's message queue. Before set() it is dropped silently.
     */
    public void post(Runnable runnable) {
        if (controllerView == null) {
            return;
        }
        controllerView.post(runnable);
    }

    public void set(ViewGroup viewGroup) {
        // Inflating with the parent gives the view the right layout params without attaching it;
        // addView at the end attaches it.
        controllerView = LayoutInflater.from(context).inflate(R.layout.layout_vod_controller, viewGroup, false);
        controllerView.findViewById(R.id.btnPlay).setOnClickListener(this);
        controllerView.findViewById(R.id.btnRewind).setOnClickListener(this);
        controllerView.findViewById(R.id.btnForward).setOnClickListener(this);
        controllerView.findViewById(R.id.btnFullScreen).setOnClickListener(this);
        final SeekBar seekBar = controllerView.findViewById(R.id.seek_bar);
        // Resets the thumb and shows 00:00:00 as elapsed time. This runs before the change
        // listener is set, so the reset is not forwarded.
        setSeekPosition(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Forwards every change, including programmatic ones from setSeekPosition, which
                // arrive with fromUser false.
                listener.onProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        viewGroup.addView(controllerView);
    }

    public void setFullScreenIcon(boolean isFull) {
        ((ImageView) controllerView.findViewById(R.id.btnFullScreen)).setImageDrawable(context.getResources().getDrawable(isFull ? R.drawable.ic_fullscreen_exit_white_36dp : R.drawable.ic_fullscreen_white_36dp));
    }

    /**
     * The seek range and the total-time label use the same value, so the bar's units are the
     * milliseconds that convert expects.
     */
    public void setMax(int max) {
        MLogKt.logi("VodController", "seek set max: " + max);
        ((SeekBar)controllerView.findViewById(R.id.seek_bar)).setMax(max);
        ((TextView) controllerView.findViewById(R.id.txR)).setText(convert(max));
    }

    public void setPlayIcon(boolean isPlaying) {
        ((KSquareImageHeight)controllerView.findViewById(R.id.btnPlay)).setImageDrawable(context.getResources().getDrawable(isPlaying ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp));
    }

    /**
     * SeekBar clamps progress to the range set by setMax, but the elapsed label formats the raw
     * value passed in.
     */
    public void setSeekPosition(int position) {
        ((SeekBar) controllerView.findViewById(R.id.seek_bar)).setProgress(position);
        ((TextView) controllerView.findViewById(R.id.txL)).setText(convert(position));
    }

    public void show() {
        // Only becomes visible once the view is attached to a parent, which set() does.
        if (controllerView != null && controllerView.getParent() != null) {
            controllerView.setVisibility(View.VISIBLE);
        }
    }
}
