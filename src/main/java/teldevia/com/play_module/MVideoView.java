/*
 * Extends VideoView so that start, pause and stopPlayback also drive a Listener and a repeating
 * timer. While a MediaPlayer is playing, that timer reports its position to the listener every ten
 * seconds. The player used for positions is the one passed to setMediaPlayer, so the timer and
 * getCurrentTime see nothing until it is set.
 */
package teldevia.com.play_module;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.teldevia.base.MLogKt;

import java.util.Timer;
import java.util.TimerTask;

public class MVideoView extends VideoView {
    final String tag = MVideoView.class.getSimpleName();
    Listener listener;
    private Timer vodTimer;
    public boolean hold;

    public MVideoView(Context context) {
        super(context);
    }

    public MVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void start() {
        // If super.start throws, the exception is dropped, and neither the timer nor onStart runs.
        try {
            super.start();
            recordVodTimer();
            if (listener != null) listener.onStart();
        } catch (Exception e) {
        }
    }

    @Override
    public void pause() {
        super.pause();
        cancelVodTimer();
        if (listener != null) listener.onPause();
    }

    @Override
    public void stopPlayback() {
        // Errors from the base stop are ignored, so the timer is still cancelled and onStop still
        // fires.
        try {
            super.stopPlayback();
        } catch (Exception ignore) {
        }
        cancelVodTimer();
        if (listener != null) listener.onStop();
    }

    public void recordVodTimer() {
        // The null check keeps repeated start calls from scheduling a second timer; the first
        // report comes after ten seconds.
        if (vodTimer == null) {
            vodTimer = new Timer();
            vodTimer.schedule(new VodTask(), 10000, 10000);
        }
    }

    public void cancelVodTimer() {
        if (vodTimer != null) {
            vodTimer.cancel();
            // A cancelled Timer cannot be scheduled again, so clearing the field lets the next
            // recordVodTimer create a new one.
            vodTimer = null;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    private String twoDigits(int value) {
        if (value < 10) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    /** Formats milliseconds as hh:mm:ss. */
    public String convertTime(int millis) {
        // For 3,725,000 ms this gives 1 hour, and the remainder of 125,000 gives 2 minutes and 5
        // seconds, so the result is "01:02:05".
        int hours = millis / 3600000;
        int rest = millis % 3600000;
        int minutes = rest / 60000;
        int seconds = rest % 60000 / 1000;
        return twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(seconds);
    }

    public String getCurrentTime() {
        MediaPlayer player = mediaPlayer;
        if (player == null) {
            return "";
        }
        int currentPosition;
        try {
            currentPosition = player.getCurrentPosition();
        } catch (Exception e) {
            return "";
        }
        return convertTime(currentPosition);
    }

    /**
     * Runs on the Timer's own background thread, so the listener calls it makes are not on the UI
     * thread.
     */
    class VodTask extends TimerTask {
        int logCount;

        @Override
        public void run() {
            boolean playing;
            try {
                MediaPlayer player = mediaPlayer;
                if (player != null) {
                    playing = player.isPlaying();
                } else {
                    playing = false;
                }
            } catch (IllegalStateException e) {
                MLogKt.loge(tag, e.getMessage());
                playing = false;
            }
            if (listener != null) {
                MediaPlayer player = mediaPlayer;
                if (player != null && playing) {
                    int currentPosition;
                    try {
                        currentPosition = player.getCurrentPosition();
                        // A zero position is skipped, so it is neither reported nor counted toward
                        // the log.
                        if (currentPosition == 0) {
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }
                    // only every sixth position is logged
                    if (++logCount == 6) {
                        logCount = 0;
                        MLogKt.logv(tag,
                                "vod set position: " + currentPosition + " " + getCurrentTime()
                                + " (每10秒記錄一次)");
                    }
                    // Every nonzero position read while playing is reported, whether or not it was
                    // logged; at a ten-second period, the log line appears about once a minute.
                    listener.toRecordVodPosition(currentPosition);
                }
            }
        }
    }

    public interface Listener {
        void onStart();

        void onPause();

        void onStop();

        void toRecordVodPosition(int position);
    }

    MediaPlayer mediaPlayer;

}
