/*
 * Starts playback as soon as the media is prepared, logging under SampleActivity's name.
 */
package teldevia.com.floating_view;

import com.teldevia.base.MLogKt;

/**
 * Sample to test video floating
 */
class SamplePreparedListener implements android.media.MediaPlayer.OnPreparedListener {
    @Override
    public void onPrepared(android.media.MediaPlayer mp) {

        MLogKt.logd(SampleActivity.class.getSimpleName(), "onPrepared");
        mp.start();
    }
}
