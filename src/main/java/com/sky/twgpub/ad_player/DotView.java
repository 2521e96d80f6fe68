/*
 * Row of page-indicator dots, centred at the bottom of a RelativeLayout parent, with a bottom
 * margin equal to one dot size. setCount builds the dot list and must run before setPosition. The
 * selected dot uses dot_white and the others use dot_white_2.
 */
package com.sky.twgpub.ad_player;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sky.twgpub.R;

import java.util.ArrayList;
import java.util.List;

public class DotView extends LinearLayout {
    public DotView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setAlpha(0.8f);
        // The height is one dot size. These are RelativeLayout params, so the parent must be a
        // RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getSize());
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(0, 0, 0, getSize());
        setLayoutParams(lp);
    }

    List<ImageView> dots;

    public int getSize() {
        return getResources().getDimensionPixelOffset(R.dimen.m8);
    }

    public void setCount(int count) {
        removeAllViews();
        dots = new ArrayList<>();
        // Each dot gets q on both sides. A 24 px size gives q = 8, which leaves 16 px between
        // neighbours.
        int q = Math.round(getSize() / 3f);
        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getSize(), getSize());
            lp.setMargins(q, 0, q, 0);
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            dots.add(iv);
            // The first dot starts out selected.
            iv.setImageResource(i == 0 ? R.drawable.dot_white : R.drawable.dot_white_2);
            addView(iv);
        }
    }

    public void setPosition(int position) {
        // Positions past the end wrap: position 4 with 3 dots selects dot 1.
        if (position >= dots.size())
            position %= dots.size();
        for (int i = 0; i < dots.size(); i++) {
            ImageView iv = dots.get(i);
            iv.setImageResource(position == i ? R.drawable.dot_white : R.drawable.dot_white_2);
        }
    }
}
