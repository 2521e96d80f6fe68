/*
 * Volume overlay drawn as a level meter: a narrow rounded column at the right edge holds a speaker
 * icon, fifteen colored bars and a mute icon, with the base touch layer on top. Drags step the
 * volume through the base class, and showPercent lights bars from the bottom up in proportion to
 * the percentage. The meter is filled from the current volume as soon as the bars are created.
 */
package com.sky.twgpub.obj;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sky.twgpub.R;
import com.sky.twgpub.tools.ScreenTools;
import com.teldevia.base.MLogKt;

import java.util.ArrayList;
import java.util.List;

/**
 * 音量操作的布局
 */

public abstract class VolumeView2 extends BaseVolumeView {
    List<Energy> energyBars;

    public VolumeView2(Context context) {
        super(context);

        //本身
        int widthScreen = Math.round(ScreenTools.getScreenHeight(context)/3f);
        LayoutParams params = new LayoutParams(widthScreen, LayoutParams.MATCH_PARENT);
        int m6 = getResources().getDimensionPixelOffset(R.dimen.m6);
        params.setMargins(0, m6, m6, m6);
        params.addRule(ALIGN_PARENT_RIGHT);
        setLayoutParams(params);
        bringToFront();

        //内容布局
        int m50 = context.getResources().getDimensionPixelSize(R.dimen.m50);
        LinearLayout llay = new LinearLayout(context);
        llay.setOrientation(LinearLayout.VERTICAL);
        LayoutParams lp = new LayoutParams(m50, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);

        int m16 = context.getResources().getDimensionPixelOffset(R.dimen.m16);
        lp.setMargins(0,0,m16,0);

        llay.setLayoutParams(lp);
        llay.setBackgroundResource(R.drawable.black_alpha_bkg_corner5);
        llay.setGravity(Gravity.CENTER);
        addView(llay);
        llay.bringToFront();

        int m30 = context.getResources().getDimensionPixelSize(R.dimen.m30);//音量按钮的尺寸
        // Icons are 8 px smaller than the m30 width used for the bars.
        int sz_vol_icon = m30-8;   // 喇叭图标
        int res_vol_icon = R.drawable.ic_volume_up_white_36dp;
        addIconButton(context, llay, sz_vol_icon, res_vol_icon,true);

        //添加能量柱
        addEnergyBars(context, llay, m30);

        //添加静音按钮
        int res_mute_icon = R.drawable.ic_volume_off_white_36dp;
        addIconButton(context, llay, sz_vol_icon, res_mute_icon, false);

        addTouchLayer(context);
    }

    private void addEnergyBars(Context context, LinearLayout llay, int width) {
        energyBars = new ArrayList<>();
        String[] colors = {"#DD2222","#DDDD22","#00DD22"};//红、黄、绿
        // Bars are added top to bottom. round(3.0)=3 and round(7.5)=8, so indexes 0 to 2 are red,
        // 3 to 7 yellow and 8 to 14 green, and the red bars at the top light only near full
        // volume.
        int borderR = Math.round(15/5f);//较低水平的范围上限
        int borderG = Math.round(15/2f);//中级水平的范围上限
        for(int i=0; i<15; i++) {
            int colorIndex = 2;
            if(i < borderR) {
                colorIndex = 0;//red
            } else if(i < borderG){
                colorIndex = 1;//yel
            }

            Energy energy = new Energy(context,width,colors[colorIndex]);
            llay.addView(energy);
            energyBars.add(energy);
        }
        // The list is already filled here, so the meter shows the current volume straight away.
        showPercent(getCurrentVolumePercent());
    }

    private void addIconButton(Context context, LinearLayout llay, int sz_vol_icon, int res_vol_icon, boolean up) {
        ImageView iconBtn = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sz_vol_icon, sz_vol_icon);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        int m8 = context.getResources().getDimensionPixelOffset(R.dimen.m8);
        lp.setMargins(m8, m8, m8, m8);

        iconBtn.setLayoutParams(lp);
        iconBtn.setImageResource(res_vol_icon);
        llay.addView(iconBtn);
        // The click only writes a log entry.
        iconBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MLogKt.log(VolumeView2.class.getSimpleName(), "volume click", 1);
            }
        });
    }

    @Override
    protected void onTouchReleased() {

    }

    @Override
    protected void showPercent(int percent) {
        // Ignores calls made before addEnergyBars has built the list.
        if(energyBars==null)
            return;
        int len = energyBars.size();
        // Number of unlit bars at the top. Example: 47% of 15 gives round(7.05)=7 lit, so spaceLen
        // is 8 and bars 8 to 14 light; 0% lights none and 100% lights all.
        int spaceLen = len - Math.round(len/100f*percent);
        for (int i = 0; i < energyBars.size(); i++) {
            Energy bar = energyBars.get(i);
            bar.setLit(i>=spaceLen);
        }
    }

    class Energy extends View {
        String color;

        public Energy(Context context, int width, String color) {
            super(context);
            this.color = color;

            // Each bar is the given width and R.dimen.m3 tall, with m2 margins on every side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, context.getResources().getDimensionPixelOffset(R.dimen.m3));
            int m2 = context.getResources().getDimensionPixelOffset(R.dimen.m2);
            lp.setMargins(m2, m2, m2, m2);
            setLayoutParams(lp);
        }

        void setLit(boolean lit) {
            // Unlit bars use a faint translucent white instead of their own color.
            setBackgroundColor(Color.parseColor(lit?color:"#20ffffff"));
        }
    }
}
