/*
 * Simple volume overlay for the right edge: a translucent rounded panel with an up arrow, a label
 * and a down arrow, covered by the base class's touch layer. Dragging on it steps the volume. The
 * label shows the percentage while the volume is being adjusted and returns to its prompt text
 * when the finger lifts.
 */
package com.sky.twgpub.obj;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sky.twgpub.R;
import com.sky.twgpub.tools.ScreenTools;

/**
 * 音量操作的布局
 */

public abstract class VolumeView extends BaseVolumeView {
    TextView label;

    public VolumeView(Context context) {
        super(context);

        //本身
        int widthScreen = Math.round(ScreenTools.getScreenHeight(context)/3f);
        LayoutParams params = new LayoutParams(widthScreen, LayoutParams.MATCH_PARENT);
        int m6 = getResources().getDimensionPixelOffset(R.dimen.m6);
        params.setMargins(0, m6, m6, m6);
        params.addRule(ALIGN_PARENT_RIGHT);
        setLayoutParams(params);
        setBackgroundResource(R.drawable.black_alpha_bkg_corner5);
        bringToFront();

        LinearLayout llay = new LinearLayout(context);
        llay.setOrientation(LinearLayout.VERTICAL);
        llay.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(llay);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lParams.weight = 1;

        ImageView up = new ImageView(context);
        up.setLayoutParams(lParams);
        up.setImageResource(R.drawable.up);
        up.setAlpha(0.8f);

        ImageView down = new ImageView(context);
        down.setLayoutParams(lParams);
        down.setImageResource(R.drawable.arr_down);
        down.setAlpha(0.8f);

        label = new TextView(context);
        label.setText(R.string.set_volume);
        label.setTextColor(0xFFFFFFFF);
        label.setAlpha(0.8f);
        label.setTextSize(16);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.gravity = Gravity.CENTER_HORIZONTAL;
        label.setLayoutParams(labelParams);

        llay.addView(up);
        llay.addView(label);
        llay.addView(down);

        // Added last, so the transparent layer lies over the arrows and label and receives every
        // touch.
        addTouchLayer(context);
    }

    @Override
    protected void onTouchReleased() {
        // Restores the prompt text once the drag ends, replacing the percentage.
        label.setText(R.string.set_volume);
    }

    @Override
    protected void showPercent(int percent) {
        // Called from adjustVolume on each drag step and on outside volume changes.
        label.setText(percent+"%");
    }
}
