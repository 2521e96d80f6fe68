/*
 * A square image button that switches the activity between portrait and landscape on each tap and
 * swaps its icon to match.
 */
package com.teldevia.android.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.sky.twgpub.tools.ScreenTools;
import com.teldevia.android.R;
import com.teldevia.android.obj.KSquareImageHeight;

import org.jetbrains.annotations.Nullable;

public class ScreenButton extends KSquareImageHeight implements View.OnClickListener {
    public ScreenButton(@Nullable Context context) {
        super(context);
        setFullScreen(false);
        // Stores the m28 dimension in pixels and uses it for both the width and the height.
        size = context.getResources().getDimensionPixelSize(R.dimen.m28);
        setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        setOnClickListener(this);
    }

    public int size;

    /**
     * Reads the current orientation before requesting a change, so isFull describes the state
     * being left. Landscape goes to portrait, and the icon becomes the enter-fullscreen one.
     */
    private void toggleFullScreen() throws IllegalStateException {
        boolean isFull = ScreenTools.isLandscape(getContext());
        // The casts require the view's context to be an Activity.
        if (isFull) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setFullScreen(!isFull);
        // After 500 ms, the orientation lock is released if the system's auto-rotate setting is
        // on, so the sensor can rotate again. With auto-rotate off, the forced orientation stays.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ScreenTools.isSystemScreenRotationAuto(getContext())) {
                    ScreenTools.unlockOrientation((Activity) getContext());
                }
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        toggleFullScreen();
    }

    public void setFullScreen(boolean isFull) {
        setImageDrawable(getContext().getResources().getDrawable(isFull ? R.drawable.ic_fullscreen_exit_white_36dp : R.drawable.ic_fullscreen_white_36dp));
    }
}
