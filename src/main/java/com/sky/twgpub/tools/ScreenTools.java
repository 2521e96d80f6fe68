/*
 * Static screen helpers: the pixel size of the default display, tablet and landscape checks read
 * from the configuration, the system auto-rotate setting, and locking or unlocking orientation.
 * Lock and unlock share one static orientation listener. It is created on first use and reused
 * afterwards; lock disables it and unlock enables it.
 */
package com.sky.twgpub.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sky.twgpub.obj.OrientationListener;

public class ScreenTools {
	
	public static int getScreenWidth(Context c)
	{
		WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
	    wm.getDefaultDisplay().getMetrics(dm);

	    int screenWidth = dm.widthPixels;
	    return screenWidth;
	}

	public static int getScreenHeight(Context c)
	{
		WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
	    wm.getDefaultDisplay().getMetrics(dm);

	    int screenHeight = dm.heightPixels;
	    return screenHeight;
	}
	
	/**
	 * 判断是否为平板设备。
	 */
	public static boolean isTablet(Context context) {
	    // Masks out the size bits and counts LARGE and anything above it as a tablet.
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK)
	            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * 判断是否为横向屏幕。
	 */
	public static boolean isLandscape(Context context){
		return context.getResources().getConfiguration().orientation
			== Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * 判断系统是否开启了屏幕旋转功能。
	 * Check Android System Rotation is on or off.
	 */
	public static boolean isSystemScreenRotationAuto(Context ctx){		
		return Settings.System.getInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	static OrientationListener orientationListener;
	public static void lockOrientationPortrait(Activity activity){
		// The listener keeps the Activity from its first creation, even when later calls pass a
		// different one.
		if(orientationListener == null)orientationListener = new OrientationListener(activity);
		orientationListener.disable();
		try {
			// LOCKED is requested before PORTRAIT, and any exception from either call is caught
			// and ignored.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}catch (Exception e){}
	}
	
	public static void unlockOrientation(Activity activity){
		// The user orientation is requested before the shared listener is enabled again.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		if(orientationListener == null)orientationListener = new OrientationListener(activity);
		orientationListener.enable();
	}

}
