/*
 * Orientation listener that returns the requested orientation to the user while the system
 * auto-rotate setting is on. The context must be an Activity, because it is cast to one. If the
 * activity is pinned to another orientation when a rotation arrives, one switch to
 * SCREEN_ORIENTATION_USER is posted with a 500 ms delay.
 */
package com.drateza.mucore;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.OrientationEventListener;

public class OrientationListener extends OrientationEventListener {

    protected Context context;
    public OrientationListener(Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        this.context = context;
    }

    @Override
    public void enable() {
        // Without a usable sensor, the orientation is unlocked at once, but only if auto-rotate is
        // on.
        if (canDetectOrientation()) {
            super.enable();
        } else {
            if (isSystemScreenRotationAuto()) {
                ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }
    }

    public boolean isSystemScreenRotationAuto(){
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    protected void onAutoRotate(int orientation){}
    Handler handler;
    @Override
    public void onOrientationChanged(int orientation) {
        // Subclasses receive onAutoRotate only while auto-rotate is enabled.
        if(!isSystemScreenRotationAuto())return;
        onAutoRotate(orientation);
        if(((Activity)context).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_USER) {
            // A non-null handler means a switch is already pending. The runnable clears the
            // handler, so the next change after it runs can post again.
            if(handler != null)return;
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    handler = null;
                }
            },500);
        }
    }
}
