/*
 * Orientation sensor listener that keeps the activity following the user's rotation setting while
 * system auto-rotate is on. The context must be an Activity, since enable and onOrientationChanged
 * both cast it to request an orientation.
 */
package com.sky.twgpub.obj;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.OrientationEventListener;

/**屏幕方向监听器*/

public class OrientationListener extends OrientationEventListener {
    protected Context context;
    Handler delayHandler;

    public OrientationListener(Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        this.context = context;
    }

    @Override
    public void enable() {
        // Without a usable sensor the listener is not started; if auto-rotate is on, the activity
        // is told to follow the user's rotation instead.
        if(canDetectOrientation())
            super.enable();
        else {
            if(isSystemScreenRotationAuto())
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * 系统重力感应是否开启
     * true：开启
     */
    public boolean isSystemScreenRotationAuto(){
        return Settings.System.getInt(
                context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if(!isSystemScreenRotationAuto())
            return;

        onOrientationUpdate(orientation);
        // Only one reset is pending at a time: delayHandler stays non-null until the 500 ms task
        // restores SCREEN_ORIENTATION_USER and clears it.
        int orientLock_ = ((Activity) context).getRequestedOrientation();
        if(orientLock_ != ActivityInfo.SCREEN_ORIENTATION_USER) {//为了防止粗线十字现象，延时重新设为跟随用户设置的方向
            if(delayHandler!=null)
                return;
            delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    delayHandler = null;
                }
            }, 500);
        }
    }

    /**
     * Hook for subclasses, called for each sensor reading while auto-rotate is on.
     */
    protected void onOrientationUpdate(int orientation) {

    }
}
