/*
 * Base for a video player view that can be shown either inside an activity layout or as a floating
 * overlay window. In overlay mode the constructor sizes the layout to a 16:9 box and fills it with
 * one MVideoView. Playback calls are forwarded to that child, and each forwarder is a no-op, or
 * returns 0 or false, when the child was never created. The floating flag is stored here but only
 * set from outside through setFloating. onConfigurationChanged reads that flag to choose between
 * window-sized and in-layout sizing.
 */
package teldevia.com.floating_view;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.teldevia.base.MLogKt;

import teldevia.com.play_module.MVideoView;
import com.sky.twgpub.tools.ScreenTools;

public abstract class BaseFloatLayout extends RelativeLayout implements FloatVideoInterface {

    public String tag = getClass().getSimpleName();

    protected MVideoView videoView;
    private boolean floating;

    /**
     * isOverlay decides whether the video child exists at all; with false, videoView stays null
     * and every playback call below does nothing.
     */
    public BaseFloatLayout(Context context, boolean isOverlay) {
        super(context);
        if (isOverlay) {
            MLogKt.logw(tag, "debug2 default init is floating? " + isFloating());
            int sw = ScreenTools.getScreenWidth(getContext());
            int sh = ScreenTools.getScreenHeight(getContext());
            // The width used is the smaller screen side, so the box is the same in both
            // orientations.
            if (sh >= sw) {
                sh = sw; // 竖图 用竖屏模式的宽度  这里是默认显示的宽度
            }
            MLogKt.logw(tag, "debug2 default width " + sw);

            // Height is width × 9/16; for a 1080×1920 screen, sh becomes 1080 and h2 =
            // round(607.5) = 608.
            int h2 = Math.round(sh / 16f * 9);
            setLayoutParams(new ViewGroup.LayoutParams(sh, h2));

            videoView = new MVideoView(getContext());
            LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            videoView.setLayoutParams(params);
            this.addView(videoView);
        }
    }

    @Override
    public int getCurrentPosition() {
        if (videoView == null) {
            return 0;
        }
        return videoView.getCurrentPosition();
    }

    @Override
    public MVideoView getVideoView() {
        return videoView;
    }

    @Override
    public WindowManager getWindowManager() {
        // Gives callers the window service of this view's own context, which is the one needed to
        // add or remove it as an overlay.
        return (WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE);
    }

    @Override
    public void setFloatView(boolean isFloating, String from) {
    }

    @Override
    public boolean isFloating() {
        return floating;
    }

    @Override
    public boolean isPlaying() {
        if (videoView == null) {
            return false;
        }
        return videoView.isPlaying();
    }

    /**
     * Re-sizes on every rotation, because the screen dimensions captured at construction no longer
     * match.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int sw = ScreenTools.getScreenWidth(getContext());
        int sh = ScreenTools.getScreenHeight(getContext());
        MLogKt.logd(tag, "debug2 onConfigurationChanged " + sw + "/" + sh);
        if (isFloating()) {
            // The cast requires that, while floating, this view was attached through a
            // WindowManager so its params are window params.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
            // A floating window takes half the screen width at 16:9; on a 1920-wide screen that is
            // 960×540.
            sw = Math.round(sw / 2);
            params.width = sw;
            params.height = Math.round(sw / 16f * 9);
            setLayoutParams(params);
        } else {
            // In-layout sizing: full width, with a 16:9 height in portrait and the whole screen in
            // landscape.
            LayoutParams params = new LayoutParams(sw, sh);
            params.width = LayoutParams.MATCH_PARENT;
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.height = Math.round(sw / 16f * 9);
            } else {
                params.height = LayoutParams.MATCH_PARENT;
            }

            setLayoutParams(params);
        }
    }

    @Override
    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void removeFromParent() {
        // Any exception is swallowed, including the case where the view has no parent, so calling
        // this on a detached view is harmless.
        try {
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void resume() {
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    public void setFloating(boolean isFloat) {
        this.floating = isFloat;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        if (videoView != null) {
            videoView.setOnPreparedListener(l);
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        if (videoView != null) {
            videoView.setVideoURI(uri);
        }
    }

    @Override
    public void showSelect(boolean select) {
    }

    @Override
    public void stopPlayback() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
