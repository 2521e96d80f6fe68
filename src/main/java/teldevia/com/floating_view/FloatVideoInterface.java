/*
 * Common contract for floating video players, whether the player is a layout wrapping an
 * MVideoView or the MVideoView itself. Callers such as FloatMan use it to control playback, to get
 * the view to add to or remove from a window, and to switch floating mode.
 */
package teldevia.com.floating_view;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import teldevia.com.play_module.MVideoView;

public interface FloatVideoInterface {
    int getCurrentPosition();

    /**
     * Returns the MVideoView that plays the video, which may be the same object as getView().
     */
    MVideoView getVideoView();

    WindowManager getWindowManager();

    View getView();

    boolean isFloating();

    boolean isPlaying();

    void pause();

    void removeFromParent();

    void resetSize();

    void resume();

    /**
     * In FloatVideo this records the flag and sets the measured size; setFloating below only
     * stores the flag.
     */
    void setFloatView(boolean isFloating, String from);

    void setFloating(boolean isFloat);

    void setOnPreparedListener(MediaPlayer.OnPreparedListener l);

    void setVideoURI(Uri uri);

    void showSelect(boolean select);

    void showZoomHands(boolean show);

    void stopPlayback();
}
