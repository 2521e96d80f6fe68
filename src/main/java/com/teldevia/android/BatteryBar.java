/*
 * init sizes the bar and takes a first reading. Each post() call queues a fresh reading and a
 * redraw instead of running the runnable it was given. setCharging only changes the colour until
 * the next reading overwrites it.
 */
package com.teldevia.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Thin battery bar across the top of the player (debug builds): its filled width is the battery
 * level, green while charging, red at 15 % or less, white otherwise. post() reads the level again
 * and redraws.
 */
public class BatteryBar extends View {
    static final int LOW_PERCENT = 15;
    private final Paint paint = new Paint();
    /**
     * -1 means there is no reading yet, and onDraw draws nothing until a valid level arrives.
     */
    private int percent = -1;
    private boolean charging;

    public BatteryBar(Context context) {
        super(context);
    }

    public void init() {
        // The bar spans the parent's width and is R.dimen.m4 tall, pinned to the top of a
        // RelativeLayout parent.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.m4));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(lp);
        readLevel();
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
        invalidate();
    }

    @Override
    public boolean post(Runnable action) {
        return super.post(new Runnable() {
            @Override
            public void run() {
                readLevel();
                invalidate();
            }
        });
    }

    private void readLevel() {
        // With a null receiver this only returns the sticky battery intent and registers nothing;
        // it is null when no such intent exists yet.
        Intent battery = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) {
            // Integer division, so level 45 with scale 50 gives 90.
            percent = level * 100 / scale;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, so it is drawn green.
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (percent < 0) {
            return;
        }
        // Charging wins over a low level, so a 10 % battery on the charger is green.
        int color = charging ? R.color.tv_green : percent <= LOW_PERCENT ? R.color.battery_low : android.R.color.white;
        paint.setColor(getResources().getColor(color));
        // The fill is proportional to the level, so on a 1080 px wide bar 15 % fills 162 px.
        canvas.drawRect(0, 0, getWidth() * percent / 100f, getHeight(), paint);
    }
}
