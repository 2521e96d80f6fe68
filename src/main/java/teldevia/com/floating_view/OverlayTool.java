/*
 * Keeps the last zoomed overlay width in a private "float" preferences file, and builds the
 * overlay window parameters that match the device's API level.
 */
package teldevia.com.floating_view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

public class OverlayTool {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("float", Context.MODE_PRIVATE);
    }

    public static int getLastWidth(Context c) {
        // 0 means no width has been saved; FloatVideoLayout uses the stored value only when it is
        // positive.
        return prefs(c).getInt("width", 0);
    }

    public static void setLastWidth(Context c, int width) {
        // commit writes synchronously, so the width is on disk before the next read.
        prefs(c).edit().putInt("width", width).commit();
    }

    public static WindowManager.LayoutParams getWindowParams() {
        WindowManager.LayoutParams params = null;

        int layoutParamsType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // API 23 to 25 use the phone window type; API 26 and later switch to
            // TYPE_APPLICATION_OVERLAY, the type required for app overlays on those versions.
            layoutParamsType = WindowManager.LayoutParams.TYPE_PHONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            }
            try {
                // The flags keep the screen on, let touches outside the window reach what lies
                // below it, and keep key focus away from it. If construction throws, the method
                // returns null.
                params = new WindowManager.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        layoutParamsType,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Below API 23 only the not-focusable flag is set, with a translucent pixel format.
            params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    layoutParamsType = WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        return params;
    }


}
