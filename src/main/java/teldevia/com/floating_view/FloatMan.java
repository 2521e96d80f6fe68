/*
 * Controls moving one process-wide video player between the activity and a floating overlay run by
 * OverlayService. The player is held in a static field, so every FloatMan shares it, and init
 * creates it on first use. init also calls disableFloat when the player is floating. startFloat
 * checks the overlay permission on Android M and later, then floats only a video that is playing.
 * It hands the player to OverlayService before starting the service. disableFloat reverses this:
 * it clears floating mode, removes the view from the window, notifies the listener and stops the
 * service.
 */
package teldevia.com.floating_view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.teldevia.base.MLogKt;

public class FloatMan {

    /**
     * Request code for the overlay-permission screen; the result comes back to the activity's
     * onActivityResult with this value.
     */
    public static final int REQUEST_PERMISSION_OVERLAY = 101;
    final String tag = FloatMan.class.getSimpleName();
    /**
     * Static, so the player and its state outlive any one activity and are shared by all FloatMan
     * instances.
     */
    protected static FloatVideoInterface sharedVideo;
    private OnFloatingListener floatingListener;
    private DisableFloatListener disableListener;
    protected Activity activity;

    public interface OnFloatingListener {
        void onFloating();
    }

    public interface DisableFloatListener {
        void onDisableFloat();
    }

    /**
     * Starts the overlay service, then reports floating to the listener when one is set.
     */
    private void startOverlay(String from, int newVideoWidth) {
        Intent intent = new Intent(activity, OverlayService.class);
        activity.startService(intent);
        if (floatingListener != null) {
            floatingListener.onFloating();
        }
    }

    public static FloatVideoInterface getVideoLayout() {
        return sharedVideo;
    }

    /**
     * The listener fields are still null while init runs, so a disableFloat triggered here
     * notifies no listener.
     */
    public static FloatMan init(Activity activity) {
        FloatMan f = new FloatMan();
        f.activity = activity;
        if (sharedVideo == null) {
            // The player is created with this first activity as its context.
            sharedVideo = new FloatVideoLayout(activity);
        } else {
            boolean floating = sharedVideo.isFloating();
            if (floating) {
                f.disableFloat("FloatMan init");
            }
        }
        return f;
    }

    public static boolean isFloating() {
        if (sharedVideo == null) {
            return false;
        }
        boolean isFloating = sharedVideo.isFloating();
        return isFloating;
    }

    public void disableFloat(String from) {
        if (sharedVideo == null) {
            return;
        }
        MLogKt.logd(tag, "debug2 disableFloat isFloating? " + sharedVideo.isFloating() + " from " + from);
        // Returns early when not floating, so calling this twice or on a non-floating player is a
        // no-op.
        if (!sharedVideo.isFloating()) {
            return;
        }
        // Floating mode is cleared before the view leaves the window, so its sizing reverts to
        // in-layout mode.
        sharedVideo.setFloatView(false, tag + " disableFloat");

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        try {
            // Removal errors are ignored, for example when the view is not currently attached to
            // the window manager.
            windowManager.removeViewImmediate(sharedVideo.getView());
        } catch (Exception ignore) {
        }

        if (disableListener != null) {
            disableListener.onDisableFloat();
        }
        stopService();
    }

    public void setDisableFloatListener(DisableFloatListener disableListener) {
        this.disableListener = disableListener;
    }

    public void setOnFloatingListener(OnFloatingListener floatingListener) {
        this.floatingListener = floatingListener;
    }

    public boolean startFloat(String from) {
        // Passes 0 as the width argument.
        int width = 0;
        return startFloat(from, width);
    }

    public void stopService() {
        Intent intent = new Intent(activity, OverlayService.class);
        activity.stopService(intent);
    }

    public boolean startFloat(String from, int newVideoWidth) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检测用户对是否支持悬浮窗权限的允许
            if (!Settings.canDrawOverlays(activity)) {
                //若没有权限，提示获取.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                // Opens the system settings screen for this package and returns false; floating
                // does not begin in this call.
                activity.startActivityForResult(intent, REQUEST_PERMISSION_OVERLAY);
                return false;
            }
        }
        // Only a playing video is floated; a paused or missing player makes startFloat return
        // false.
        boolean isPlay = sharedVideo != null && sharedVideo.isPlaying();
        if (isPlay) {
            // The player is set on the service's static field before the service starts.
            OverlayService.videoView = sharedVideo;
            startOverlay(from, newVideoWidth);
            return true;
        }
        return false;
    }
}
