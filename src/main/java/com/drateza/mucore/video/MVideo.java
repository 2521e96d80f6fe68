/*
 * Plays one channel's HLS stream in an ExoPlayer view, using the channel's first or second URL
 * depending on whether this view holds the main index. play(channel, fullscreen) releases any
 * earlier player, builds a new one, attaches a listener that reports state to the MVideoListener,
 * and prepares the stream, so setMVideoListener must come first because the callbacks use the
 * listener without a null check. Repeated errors can stop and release the player, and an idle
 * state starts a once-a-second timer that retries after ten ticks. Only the main-index view plays
 * sound, shows controls or reports seeks.
 */
package com.drateza.mucore.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.drateza.mucore.Cons;
import com.drateza.mucore.Tools;
import com.drateza.mucore.api.ChannelApi;
import com.drateza.mucore.api.UrlType;
import com.drateza.mucore.log;
import com.drateza.obj.entity.ChannelEntity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MVideo extends PlayerView {

    /**
     * setName appends the index to this value, so setName(2) gives "MVideo2", and calling setName
     * again appends a second time.
     */
    String tag = "MVideo";
    /**
     * Compared with Cons.MAIN_VIDEO_INDEX to choose the URL, the volume, the controls and whether
     * seeks are reported.
     */
    protected int index;
    public ChannelEntity.Channel channel;
    MVideoListener listener;

    /**
     * Cancelled on every player state change and in stopPlay, so at most one retry countdown runs
     * at a time.
     */
    Timer idleTimer;
    int idleCount;
    int errorCount;
    /**
     * Zero means no error window is open; the first error after that stores the current time here.
     */
    long errorStartTime;

    /**
     * Returns a label and a URL: {"url-1", channel.url} for the main index, otherwise {"url-2",
     * channel.url2}; play returns the label.
     */
    private String[] getUrl() {
        if (index == Cons.MAIN_VIDEO_INDEX) {
            return new String[]{"url-1", channel.url};
        } else {
            return new String[]{"url-2", channel.url2};
        }
    }

    /**
     * Checks only the player state, so a ready player with playWhenReady off still counts;
     * buffering, idle, ended or no player all give false.
     */
    public boolean isPlaying() {
        if (player == null)
            return false;
        return player.getPlaybackState() == Player.STATE_READY;
    }

    public void setMVideoListener(MVideoListener listener) {
        this.listener = listener;
    }

    public void setName(int index) {
        tag += index;
        this.index = index;
    }

    /**
     * Re-prepares the current player after an error or idle state; the idle timer calls this on
     * the main thread, and any exception is printed and swallowed.
     */
    public void play() {
        if (player == null)
            return;

        try {
            player.retry();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until the first play(channel, fullscreen) and again after release, which makes play(),
     * isPlaying and seekTo do nothing.
     */
    SimpleExoPlayer player;
    /**
     * Only the VOD and LIVE_R URL types get a controller bar; every other type returns false.
     */
    private boolean needsControllerBar(ChannelEntity.Channel channel) {
        UrlType urlType = ChannelApi.urlType(channel, true);
        log.w(tag, "tracer needControllerBar url type=" + urlType.name());

        switch (urlType) {
            case VOD:
            case LIVE_R:
                return true;
            default:
                return false;
        }
    }
    /**
     * Cancels the retry timer before stopping, so no further ticks run, and keeps the player
     * object so play() can restart it.
     */
    public void stopPlay() {
        if (idleTimer != null)
            idleTimer.cancel();
        try {
            if (player != null)
                player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void release() {
        try {
            if (player != null)
                player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player = null;
    }

    /**
     * Shows the controls only when fullscreen is true and the channel's URL type needs a bar; this
     * method does not check the index.
     */
    public void playOnFullscreen(boolean fullscreen) {
        boolean needsBar = needsControllerBar(channel);
        if (fullscreen && needsBar) {
            setUseController(true);
            showController();
        } else {
            setUseController(false);
            hideController();
        }
    }

    /**
     * Returns "url-1" or "url-2" for the stream it prepared, or "" when that URL does not start
     * with "http"; channel must be non-null.
     */
    public String play(ChannelEntity.Channel channel, boolean fullscreen) {
        this.channel = channel;

        if (index == Cons.MAIN_VIDEO_INDEX && Tools.isDebuggable()) {
            log.w(tag, "channel play " + this.channel.name + " -------------------------");
            log.v(tag, "channel [url] " + this.channel.url);
            log.v(tag, "channel [url2] " + this.channel.url2);
        }
        // Frees the previous player first, so only one player and one set of callbacks exist per
        // view.
        release();

        player = new SimpleExoPlayer.Builder(getContext()).build();
        player.setPlayWhenReady(true);

        setPlayer(player);


        player.addListener(new Player.EventListener() {

            @Override
            public void onLoadingChanged(boolean isLoading) {
                if (index == Cons.MAIN_VIDEO_INDEX)
                    log.i(tag, "tracer onLoadingChanged isLoading=" + isLoading);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                if (index == Cons.MAIN_VIDEO_INDEX)
                    log.w(tag, "tracer onPositionDiscontinuity " + reason);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Counts errors within a window that begins at the first error. For example,
                // errors at 0, 10, 20, 30 and 40 s reach five with diff 40000 ms, so the player is
                // stopped and released. If the fifth comes after 80 s, only the window restarts,
                // but errorCount stays at five or more, so the next error opens a new window with
                // diff 0 and stops at once.
                listener.onPlayStateChange(PlayState.ERROR);
                if (errorStartTime == 0)
                    errorStartTime = System.currentTimeMillis();

                if (++errorCount >= 5) {
                    long diff = System.currentTimeMillis() - errorStartTime;
                    if (diff < 80000L) {
                        stopPlay();
                        release();
                    }

                    errorStartTime = 0;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                log.i(tag, "tracer onPlayerStateChanged "
                        + "playWhenReady=" + playWhenReady + ", "
                        + "playbackState=" + playbackState + ", "
                        + "index=" + index);

                // Any state change ends a pending retry; a new countdown starts only in the idle
                // branch below.
                if (idleTimer != null)
                    idleTimer.cancel();

                switch (playbackState) {
                    case Player.STATE_IDLE:
                        // Once five errors are counted, the next idle state resets the count and
                        // returns without reporting idle or scheduling a retry.
                        if (errorCount >= 5) {
                            errorCount = 0;
                            return;
                        }
                        listener.onPlayStateChange(PlayState.IDLE);

                        // Retries only while MuVideoActivity.isRunning is set; a non-main view
                        // skips them while the listener reports fullscreen.
                        if (MuVideoActivity.isRunning) {
                            if (index != Cons.MAIN_VIDEO_INDEX && listener.isFullscreen())
                                return;

                            log.d(tag, "idle time index=" + index);
                            idleCount = 0;
                            // Ticks run on the Timer's own thread; with a 1 s delay and a 1 s
                            // period, the tenth tick comes about 10 s after the idle state.
                            idleTimer = new Timer();
                            // retry playback after 10 idle seconds
                            idleTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    idleCount += 1;
                                    if (idleCount >= 10) {
                                        log.w(tag, "idle time over 10 to retry index=" + index);
                                        // Ends this task; idleTimer and the player are touched
                                        // only on the main thread.
                                        cancel();

                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                play();
                                            }
                                        });
                                    }
                                }
                            }, TimeUnit.SECONDS.toMillis(1), TimeUnit.SECONDS.toMillis(1));
                        }
                        break;
                    case Player.STATE_BUFFERING:
                        listener.onPlayStateChange(PlayState.BUFFERING);
                        break;
                    case Player.STATE_READY:
                        // onReadyPlay is called before the READY state is reported.
                        listener.onReadyPlay();
                        listener.onPlayStateChange(PlayState.READY);
                        break;
                    case Player.STATE_ENDED:
                        listener.onPlayStateChange(PlayState.END);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
                if (index != Cons.MAIN_VIDEO_INDEX)
                    return;

                // Stores the main view's position in milliseconds in a static field shared through
                // MuVideoActivity, then tells the listener.
                MuVideoActivity.videoPosition = player.getCurrentPosition();
                log.w(tag, "tracer onSeekProcessed " + MuVideoActivity.videoPosition);
                listener.onSeekProcessed();
            }
        });


        // Controls appear only on the main-index view in fullscreen, and only for URL types that
        // need a bar.
        boolean useController = false;
        if (index == Cons.MAIN_VIDEO_INDEX && listener.isFullscreen())
            useController = needsControllerBar(this.channel);

        if (useController) {
            setUseController(true);
            showController();
        } else {
            hideController();
            setUseController(false);
        }

        // The main-index view plays at full volume and every other view is muted.
        player.setVolume(index == Cons.MAIN_VIDEO_INDEX ? 1f : 0f);

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), getContext().getPackageName()));
        String[] strings = getUrl();
        log.i(tag, "tracer channel play: (" + strings[0] + ") " + strings[1]);

        // Leaves the new player created but unprepared and returns an empty label.
        if (!strings[1].startsWith("http"))
            return "";

        // Every http URL is treated as an HLS stream.
        MediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(strings[1]));
        player.prepare(videoSource);

        return strings[0];
    }

    /**
     * vp is in milliseconds; the seek happens only when playWhenReady is on.
     */
    public void seekTo(long vp) {
        if (player == null)
            return;

        if (player.getPlayWhenReady())
            player.seekTo(vp);
    }


    public MVideo(Context context) {
        super(context);
    }

    public MVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Formats event details into local strings alongside the owning view's tag; video must be set
     * before any callback, because each one reads video.tag.
     */
    static class TracingAnalyticsListener implements AnalyticsListener {
        MVideo video;

        @Override
        public void onPositionDiscontinuity(EventTime eventTime, int reason) {
            StringBuilder sb = new StringBuilder();
            sb.append("realtimeMs:");
            sb.append(eventTime.realtimeMs);
            sb.append("\ncurrentPlaybackPositionMs:");
            sb.append(eventTime.currentPlaybackPositionMs);
            sb.append("\neventPlaybackPositionMs:");
            sb.append(eventTime.eventPlaybackPositionMs);
            sb.append("\nmediaPeriodId:");
            // Only the ad group index of the media period is written under the mediaPeriodId
            // label.
            sb.append(eventTime.mediaPeriodId.adGroupIndex);
            sb.append("\ntotalBufferedDurationMs:");
            sb.append(eventTime.totalBufferedDurationMs);
            sb.append("\nwindowIndex:");
            sb.append(eventTime.windowIndex);
            String tag = video.tag;
            String message = "tracer onPositionDiscontinuity (EventTime) " + "(EventTime):\n" + sb.toString() + ", reason=" + reason;
        }

        @Override
        public void onMetadata(EventTime eventTime, Metadata metadata) {
            String tag = video.tag;
        }

        @Override
        public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
            String tag = video.tag;
        }
    }
}
