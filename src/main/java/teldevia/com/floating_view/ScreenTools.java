/*
 * Static helpers that read the default display's pixel size and the configuration's orientation
 * and size bucket, and lock or unlock an activity's requested orientation.
 */
package teldevia.com.floating_view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen Display Information
 */
public class ScreenTools {

    /**
     * Screen Height
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics fills outMetrics in place; the width and height follow the current
        // orientation.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Screen Width
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Is landscape
     */
    public static boolean isLandscape(Context context) {
        // Only ORIENTATION_LANDSCAPE gives true; any other value gives false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Is tablet
     */
    public static boolean isTablet(Context context) {
        // Masks out the size bucket; large and xlarge screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Lock the screen to portrait
     * Ex : ScreenTools.lockOrientationPortrait(this);
     * Unlock => ScreenTools.unlockOrientation(this);
     */
    public static void lockOrientationPortrait(Activity activity){
        // The second request replaces the first straight away, so the activity ends up requesting
        // portrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Unlock the screen rotation
     */
    public static void unlockOrientation(Activity activity){
        // UNSPECIFIED hands the choice of orientation back to the system.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

}
