/*
 * Runs live TV, radio and VOD playback as a started Android service driven by action strings in
 * start intents. onStartCommand dispatches each action to startPlayback, stopPlayback, mute,
 * volume or teardown. startPlayback picks a URL through selectUrl, then either hands the channel
 * to the P2P manager or resolves an M3U8 address (VodHash for VOD, GetHashurl for live) and plays
 * it through a fresh ExoPlayer or the shared VideoView. Player callbacks feed retryPlay and
 * fallbackToM3u8, which call startPlayback again under a time throttle and an error count, and
 * results go out as "PlayServiceReceiver" broadcasts and ControlReceiver updates. Channel, players
 * and flags are static, so callers set the channel with setChData before sending ACT_START_PLAY,
 * and ACT_INIT creates the network listener and P2P manager that the P2P branch depends on.
 */
package teldevia.com.play_module;

import static com.teldevia.base.MLogKt.logd;
import static com.teldevia.base.MLogKt.loge;
import static com.teldevia.base.MLogKt.logi;
import static com.teldevia.base.MLogKt.logv;
import static com.teldevia.base.MLogKt.logw;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.drateza.obj.entity.PlaySeq;
import com.teldevia.Cons;
import com.teldevia.MainActivityCall;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;
import com.teldevia.base.receiver.NetworkStateReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import teldevia.com.play_module.hash.VodHash;
import teldevia.com.play_module.receivers.ControlReceiver;
import teldevia.com.play_module.receivers.PlayServiceReceiver;

/**
 * Intent playIntent = new Intent(this, PlayService.class);
 * PlayService.startService(getApplication());//啟動service 需要前景背景通知欄啟動
 * <p>
 * 傳入server 回傳的物件
 * channel sources = listdata.get(position);
 * PlayService.setChData(new ChData(sources));
 * <p>
 * 開始觀賞任務
 * Intent serviceIntent = new Intent(this, PlayService.class);
 * serviceIntent.setAction(PlayService.ACT_START_PLAY);
 * serviceIntent.putExtra("from", Strs.TYPE_FAV);
 * PendingIntent pintent = PendingIntent.getService(this, 0, serviceIntent, 0);
 * try {
 * pintent.send();
 * } catch (PendingIntent.CanceledException e) {
 * e.printStackTrace();
 * }
 */
public class PlayService extends Service {


    /**
     * Action strings matched by the switch in onStartCommand; a caller puts one in the intent's
     * action, optionally with a "from" extra that is only logged.
     */
    public static final String ACT_INIT = "ACT_INIT";
    public static final String ACT_PAUSE = "ACT_PAUSE";
    public static final String ACT_STOP = "ACT_STOP";
    public static final String ACT_MUTE_CLICK = "ACT_MUTE_CLICK";
    public static final String ACT_STOP_SERVICE = "ACT_STOP_SERVICE";
    public static final String ACT_PLAY_CLICK = "ACT_PLAY_CLICK";
    public static final String ACT_SET_VOLUME_UP = "ACT_SET_VOLUME_UP";
    public static final String ACT_SET_VOLUME_DOWN = "ACT_SET_VOLUME_DOWN";
    public static final String ACT_STOP_ONLY = "ACT_STOP_ONLY";
    public static final String ACT_NOTIFICATION_EXIT = "ACT_NOTIFICATION_EXIT";
    public static final String ACT_NOTIFICATION_PLAY = "ACT_NOTIFICATION_PLAY";
    public static final String ACT_START_PLAY = "ACT_START_PLAY";
    /**
     * Used as the log tag and as the key passed when registering and unregistering the network
     * receiver.
     */
    final String tag =  PlayService.class.getSimpleName();
    /**
     * Set to the application context in onCreate; read by the minute timer's record calls and the
     * P2P init toast.
     */
    public static Context context;
    // network
    public static boolean network_connect = false;
    /**
     * Created once by startNetworkListener and unregistered in onDestroy.
     */
    NetworkStateReceiver networkReceiver;

    // tvlive
    public static BasicRemoteView remoteView;
    /**
     * Assigned by another class; playVod does nothing while it is null.
     */
    public static VideoView vodView;
    /**
     * A new instance is built for every live M3U8 play; playM3u8Url releases the previous one
     * first.
     */
    public static SimpleExoPlayer exoPlayer;
    /**
     * Attached to the ExoPlayer only for VIDEO channels and detached for RADIO.
     */
    public static PlayerView playerView;
    /**
     * Current channel; setChData replaces it only while holdChData is false.
     */
    private static ChData chData;
    /**
     * While true, setChData refuses new channels; stopPlayback resets it to false.
     */
    static boolean holdChData = false;
    /**
     * Created by initP2PManager and set back to null on ACT_STOP_SERVICE and in onDestroy.
     */
    public static P2PManager p2PManager;
    /**
     * Seconds left in the countdown that onM3u8Prepared starts at 10.
     */
    static int holdCount;
    /**
     * Non-null while the countdown runs, which stops onM3u8Prepared from scheduling a second task.
     */
    static TimerTask holdTask;

    // control
    public static boolean play_m3u8_flag = false;
    /**
     * Together with play_m3u8_flag (true from startPlayback until onM3u8Prepared), lets
     * fallbackToM3u8 decide whether another attempt is allowed.
     */
    public static boolean play_m3u8_prepared_flag = false;
    /**
     * Mute state kept across players; applyMute reapplies it on every prepare.
     */
    public static boolean isMute = false;
    /**
     * Whether the channels need P2P: on unless ChannelApi finds only M3U8 groups; InitActivity.initCore
     * then keeps it only when the system's msg_sec allows P2P.
     */
    public static boolean useP2P = true;
    /**
     * Records that the user wants playback: set by startPlayback and by a disconnect during play,
     * cleared by ACT_STOP and ACT_STOP_ONLY, and checked on reconnect.
     */
    public static boolean playFlag = false;

    public static ChData getChData() {
        return chData;
    }

    /**
     * Checks the VideoView, then the P2P manager, then ExoPlayer; for ExoPlayer it reports true
     * only while playWhenReady is set and the player is loading.
     */
    public static boolean isPlaying() {
        if (vodView != null && vodView.isPlaying()) {
            return true;
        }
        if (p2PManager != null && p2PManager.isPlaying()) {
            return true;
        }
        if (exoPlayer == null) {
            return false;
        }
        return exoPlayer.getPlayWhenReady() && exoPlayer.isLoading();
    }

    /**
     * True only while something is playing and the current channel's itemType is RADIO.
     */
    public static boolean isRadio() {
        if (!isPlaying()) {
            return false;
        }
        return (chData != null && chData.itemType != null && chData.itemType == ItemType.RADIO);
    }
    /**
     * Starts the P2P core first when useP2P is set, then registers the network receiver only once,
     * since the field guards against a second registration.
     */
    private void startNetworkListener() {
        if (useP2P) {
            initP2PManager("init");
        }
        if (networkReceiver == null) {
            networkReceiver = new NetworkStateReceiver(this.getApplicationContext()) {
                @Override
                public void onNetworkChange(NetworkInfo networkInfo, boolean isConnected) {
                    PlayService.network_connect = isConnected;

                    // A disconnect during playback stops both players and drops foreground without
                    // removing the notification, and sets playFlag so the reconnect branch below
                    // restarts the same channel.
                    if (!isConnected && isPlaying()) {

                        if (p2PManager != null) {
                            p2PManager.stopPlay("network disconnect");
                        }
                        stopForeground(false);
                        stopExoPlayer();
                        playFlag = true;
                    } else if (isConnected && !PlayService.isPlaying()) {
                        if (playFlag) {
                            startPlayback("NetworkStateReceiver");
                        }
                    }

                    // A hash lookup still waiting when the connection returns is executed again
                    // here.
                    if (isConnected && hashUrlTask != null) {
                        hashUrlTask.exec();
                    }

                    // The new status is broadcast on every change, whether or not anything was
                    // playing.
                    Intent intent = new Intent("PlayServiceReceiver");
                    intent.putExtra("KEY_ACTION", PlayServiceReceiver.ACT_NETWORK_STATUS_CHANGED);
                    intent.putExtra("KEY_NETWORK_STATUS", isConnected);
                    sendBroadcast(intent);
                }
            };
            networkReceiver.register(tag);
        }
    }

    /**
     * The P2P manager is created and its core started only when none exists; a developer setting
     * clears all play records first.
     */
    private void initP2PManager(String from) {
        if (SettingsKt.getCLEAR_ALL_RECORD_FOR_DEV()) {
            RecordMgr2.clearAll(this.getApplicationContext());
        }
        if (p2PManager == null) {
            p2PManager = new P2PManager(this.getApplicationContext()) {

                @Override
                public void onCoreInited(boolean result) {
                    MLogKt.logv(logTag, "onCoreInited " + result);

                    // The failure toast appears only in debuggable builds; otherwise a failed init
                    // only shows later as initResult steering playback to M3U8.
                    if (!result && Cons.isDebuggable) {
                        Toast.makeText(context, "P2P init error!", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onPlayerPrepared() {

                    // Reads P2PManager.chData, which startPlayback sets only in its P2P branch;
                    // radio shows the foreground notification, other types clear the remote view's
                    // notifications.
                    Intent prepared = new Intent("PlayServiceReceiver");
                    prepared.putExtra("KEY_ACTION", PlayServiceReceiver.ACT_PLAYER_PREPARED);
                    sendBroadcast(prepared);

                    ControlReceiver.setPlaying(PlayService.this.getApplicationContext(), true, logTag + " /p2PManager/onPlayerPrepared");

                    ChData ch = P2PManager.chData;
                    if (ch == null) {
                        return;
                    }
                    if (ch.itemType == ItemType.RADIO) {
                        showRadioNotification("p2PManager onPlayerPrepared");
                    } else if (remoteView != null) {
                        remoteView.getManager().cancelAll();
                    }
                }

                @Override
                protected void showResult(boolean result) {

                    loge(logTag, "p2pErrorRestart:" + result);

                    if (result) {
                        flagSwitch = false;
                    }
                    startPlayback("p2pErrorRestart");
                }
            };
            p2PManager.startCore(from);
        }


    }

    /**
     * onStartCommand forwards the new state to the P2P manager after this call.
     */
    private void toggleMute() {
        applyMute(!isMute);
    }

    /**
     * Holds the live GetHashurl lookup until its err or returnurl callback clears it; the network
     * listener re-executes it on reconnect.
     */
    GetHashurl hashUrlTask;
    /**
     * Counts failures in fallbackToM3u8; any startPlayback not from "tryPlayM3U8" resets it.
     * Trace: failures 1 to 4 retry, the fifth reaches startPlayback with errorCount 5 and reports
     * an error there, a sixth is reported by fallbackToM3u8 itself.
     */
    int errorCount = 0;



    /**
     * auto bind p2p
     */
    private void startPlayback(String from) {
        // The old P2P session, P2P channel and ExoPlayer are stopped before anything else, so a
        // restart never overlaps the previous stream.
        if (p2PManager != null) {
            p2PManager.stopPlay(tag + " play from: " + from);
        }
        P2PManager.chData = null;
        stopExoPlayer();

        if (chData == null) {
            return;
        }

        // Marks a start in progress (play_m3u8_flag) that has not prepared yet; onM3u8Prepared
        // flips both flags.
        hashUrlTask = null;
        play_m3u8_flag = true;
        play_m3u8_prepared_flag = false;
        logw(tag, "debug m3u8 play_m3u8_prepared_flag=play()  " + play_m3u8_prepared_flag);
        playFlag = true;

        // Only restarts coming from fallbackToM3u8 are capped, so a user start or network restart
        // always gets a fresh error count.
        if (from.equals("tryPlayM3U8") && errorCount >= 5) {
            notifyPlayError("play:" + from);
            return;
        }
        if (!from.equals("tryPlayM3U8")) {
            errorCount = 0;
        }
        logi(tag, "channel type=" + chData.itemType.name() + " /playSeq="
                + (chData.playSeq == null ? null : chData.playSeq.name()));

        // Non-radio channels lose the notification and foreground state, since only radio keeps a
        // notification while playing.
        if (chData.itemType != ItemType.RADIO && remoteView != null) {
            stopForeground(false);
            remoteView.setOnGoing(false);
            remoteView.dismiss();
        }

        // selectUrl fails on a missing channel or empty URL; the toast is the only feedback and no
        // broadcast is sent.
        if (!selectUrl()) {
            Toast.makeText(getApplicationContext(), "連結錯誤", Toast.LENGTH_SHORT).show();
            return;
        }


        ControlReceiver.setPlaying(getApplicationContext(), true, tag + " /play");


        // M3U8 is forced when the URL starts with "http", the P2P core is missing, its initResult
        // is non-zero or P2P is disabled; the sequence is then pinned to M3U8_ONLY so later
        // selections stay on M3U8.
        if (chData.currentUrl.startsWith("http") || P2PManager.mCore == null || P2PManager.initResult != 0 || !useP2P) {
            chData.streamType = "M3U8";
            chData.playSeq = PlaySeq.M3U8_ONLY;
        } else {
            chData.streamType = "P2P";
        }

        // VOD maps to CH_VOD and every other item type to CH_NORMAL.
        ControlReceiver.ControlAction action;
        switch (chData.itemType) {
            case VOD:
                action = ControlReceiver.ControlAction.CH_VOD;
                break;
            default:
                action = ControlReceiver.ControlAction.CH_NORMAL;
        }
        ControlReceiver.setChType(getApplicationContext(), action);
        MainActivityCall.currentStreamType(chData.streamType);

        switch (chData.streamType) {
            case "M3U8":
                // VOD URLs resolve through VodHash and play via playM3u8Url, which routes them to
                // playVod; an empty resolved URL silently ends the attempt.
                if (chData.itemType == ItemType.VOD) {
                    logw(tag, "VOD m3u8: " + chData.currentUrl);
                    new VodHash(getApplicationContext(), chData.currentUrl) {
                        @Override
                        protected void onResult(String url) {
                            logw(tag, "vod url:" + url);

                            if (TextUtils.isEmpty(url)) {
                                return;
                            }

                            playM3u8Url(url, chData.itemType);

                        }
                    }.exec();
                    return;
                }

                if (hashUrlTask != null) {

                    return;
                }
                // Live URLs resolve through GetHashurl; on error the task is cleared and, only
                // with P2P enabled, startPlayback runs again and reselects a URL, while success
                // plays the hashed URL in ExoPlayer.
                hashUrlTask = new GetHashurl(getApplicationContext(), chData.currentUrl) {

                    @Override
                    public void err() {
                        hashUrlTask = null;

                        loge(tag, "GetHashurl ERROR");

                        if (PlayService.useP2P) {
                            startPlayback("GetHashurl");
                        }
                    }

                    @Override
                    public void networkNotWork() {

                    }

                    @Override
                    public void returnurl(String hashurl) {
                        hashUrlTask = null;

                        loge(tag, "HASHURL--" + hashurl);
                        playM3u8Url(hashurl, chData.itemType);
                    }
                };

                break;
            case "P2P":
                // Publishing the channel here is what lets the P2P onPlayerPrepared callback
                // decide radio versus video handling.
                P2PManager.chData = chData;
                if (p2PManager != null) {
                    p2PManager.startPlay();
                }
                break;
            default:
        }

    }

    /**
     * Epoch seconds of the last accepted retry, used by retryPlay to allow at most one restart per
     * 10 seconds.
     */
    private int lastRetryTime;
    /**
     * Created in onCreate and cancelled in onDestroy; ticks drive play recording and record
     * sending.
     */
    Timer minuteTimer;
    /**
     * Ticks since records were last sent; reset when it reaches the configured send interval.
     */
    int minuteCount;

    /**
     * URLs containing a space are refused with a toast; VOD goes to the VideoView, everything else
     * gets a new ExoPlayer with playState 1 so its idle and loading callbacks may trigger
     * retryPlay.
     */
    private void playM3u8Url(String hashurl, ItemType itemType) {
        logw(tag, "play [M3U8] " + hashurl);
        if (chData == null) {
            return;
        }

        if (hashurl.contains(" ")) {

            Toast.makeText(getApplicationContext(), "播放連結不要有空格等特殊字元", Toast.LENGTH_SHORT).show();
            return;
        }

        if (itemType == ItemType.VOD) {
            playVod(hashurl);
            return;
        }

        playState = 1;


        if (exoPlayer != null) {
            exoPlayer.release();
        }
        exoPlayer = new SimpleExoPlayer.Builder(getApplicationContext()).build();
        // the minute timer reads the player on its own thread, which ExoPlayer 2.14 refuses unless told to allow it
        exoPlayer.setThrowsWhenUsingWrongThread(false);
        // The P2P manager is given the same player instance.
        P2PManager.exoPlayer = exoPlayer;

        // Loading starting sets playWhenReady and reports prepared, which happens again each time
        // loading restarts; loading stopping or STATE_IDLE while playState is still 1 requests a
        // retry.
        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                logw(tag, "onLoadingChanged: " + isLoading);

                if (isLoading) {
                    exoPlayer.setPlayWhenReady(true);
                    onM3u8Prepared("onLoadingChanged", 0);

                } else if (!isLoading && playState == 1) {
                    retryPlay("Loading false");
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                logw(tag, "onPlayerStateChanged playWhenReady=" + playWhenReady + ", playbackState="
                        + playbackState);

                switch (playbackState) {
                    case Player.STATE_IDLE:
                        logd(tag, "ExoPlayer.STATE_IDLE");

                        if (playState == 1) {
                            retryPlay("STATE_IDLE");
                        }

                        break;
                    case Player.STATE_BUFFERING:
                        logd(tag, "ExoPlayer.STATE_BUFFERING");
                        break;
                    case Player.STATE_READY:
                        logd(tag, "ExoPlayer.STATE_READY");
                        break;
                    case Player.STATE_ENDED:
                        logd(tag, "ExoPlayer.STATE_ENDED");
                        // 1.影片播放結束
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
            }
        });

        // VIDEO attaches the player view, ignoring an IllegalStateException; RADIO detaches it and
        // shows the foreground notification; VOD never reaches this switch.
        switch (itemType) {
            case VIDEO:
                try {
                    playerView.setPlayer(exoPlayer);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;
            case RADIO:

                if (playerView != null) {
                    playerView.setPlayer(null);
                }

                showRadioNotification("mediaPlayer onPrepared");
                break;
            default:
                break;
        }

        // The user agent is built from the package name; prepare starts loading, which fires
        // onLoadingChanged above.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(),
                Util.getUserAgent(getApplicationContext(), getApplicationContext().getPackageName()));
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(hashurl));

        exoPlayer.prepare(mediaSource);
    }

    /**
     * Listeners are installed before setVideoURI so they apply to this URL: prepare reports the
     * duration in milliseconds and starts, an error enters the fallback path, and completion stops
     * playback as a non-pause stop.
     */
    private void playVod(String hashurl) {
        logw(tag, "playVod: " + hashurl);
        if (vodView == null) {
            return;
        }
        vodView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                int dur = vodView.getDuration();
                onM3u8Prepared("playVod", dur);
                vodView.start();
            }
        });

        vodView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                return onVodError(mediaPlayer, what, extra, "playVod");
            }
        });

        vodView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                logv(tag, "vod player on completion");
                stopPlayback(false);
            }
        });

        vodView.setVideoURI(Uri.parse(hashurl));
    }

    /**
     * 1 while live ExoPlayer playback is expected, 0 after any stop path; retryPlay and the
     * listener check it, so a deliberate stop never triggers a retry.
     */
    private byte playState;

    /**
     * Trace: a retry accepted at second 100 makes callbacks at 105 return early, while one at 110
     * passes because 110 - 100 is not below 10.
     */
    private void retryPlay(String reason) {
        if (playState != 1) {
            return;
        }


        int now = (int) (System.currentTimeMillis() / 1000);
        if (now - lastRetryTime < 10) {
            return;
        }
        lastRetryTime = now;

        startPlayback("retry");

        // Only debuggable builds go on to log retries in the "debug" preferences and show a
        // snackbar.
        if (!Cons.isDebuggable) {
            return;
        }


        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

        SharedPreferences prefs = getApplication().getSharedPreferences("debug", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();


        // The stored date defaults to today, so the first retry of a fresh install does not clear
        // the set.
        String recordDate = prefs.getString("retryDate", formatter.format(new Date()));
        // copy: the set returned by getStringSet must not be modified
        Set<String> date = new TreeSet<String>(prefs.getStringSet("retryTimes", new TreeSet<String>()));


        String now2 = formatter.format(new Date());
        // A different day empties the set and stores the new date, so the snackbar count covers
        // the current day only.
        if (!recordDate.equals(now2)) {
            date.clear();
            editor.putString("retryDate", now2);
        }

        String hhmmss = new SimpleDateFormat("HH:mm:ss").format(new Date());

        // Entries look like "14:03:22-STATE_IDLE"; the same second and reason twice collapse into
        // one set entry.
        date.add(hhmmss + "-" + (reason));

        editor.putStringSet("retryTimes", date);

        editor.commit();
        MainActivityCall.debugMessageSnackBar("retry play time: " + hhmmss + " (重試次數: " + date.size() + ")");
    }

    /**
     * The flag is stored in every case, but the volume and the mute broadcast apply only when an
     * ExoPlayer exists; VideoView and P2P playback are not touched here.
     */
    private void applyMute(boolean mute) {
        isMute = mute;

        if (exoPlayer != null) {
            float volume = mute ? 0 : 1;
            try {
                exoPlayer.setVolume(volume);
            } catch (Exception ignore) {
            }
            ControlReceiver.sendMute(getApplicationContext(), isMute);
        }
    }

    /**
     * Returns false and keeps the current channel while holdChData is set; setChDataWithoutHold
     * below replaces it unconditionally.
     */
    public static boolean setChData(ChData chData) {
        if (holdChData) {
            return false;
        }
        PlayService.chData = chData;
        return true;
    }

    public static void setChDataWithoutHold(ChData chData) {
        PlayService.chData = chData;
    }

    /**
     * Starts the service with no action, which onStartCommand ignores, so an action intent such as
     * ACT_INIT must follow.
     */
    public static void startService(Context context) {
        Intent homeService = new Intent(context, PlayService.class);
        context.startService(homeService);
    }

    /**
     * Delivers ACT_STOP_SERVICE through an immutable PendingIntent with request code 0, tagging
     * the caller in the "from" extra.
     */
    public static void stopAll(Context context, String from) {
        logw("PlayService", "rowan debug stopAll from " + from);
        Intent serviceIntent = new Intent(context, PlayService.class);
        serviceIntent.setAction(ACT_STOP_SERVICE);
        serviceIntent.putExtra("from", "PlayService-stopAll-" + from);
        PendingIntent pintent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
        try {
            pintent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the whole service unless a radio channel is playing, so radio keeps running when only
     * the TV view closes.
     */
    public static void stopOnlyTV(Context context) {
        if (!isPlaying()) {
            stopAll(context, "stopOnlyTV 0");
            return;
        }

        if (chData == null || chData.itemType == null) {
            stopAll(context, "stopOnlyTV 1");
            return;
        }

        ItemType type = chData.itemType;

        switch (type) {
            case RADIO:
                logw("PlayService", "rowan debug playing radio dont stopOnlyTV");
                break;
            default:
                stopAll(context, "stopOnlyTV 2");
                break;
        }
    }


    /**
     * Passed to UrlSwitch.get on each selection; selectUrl sets it true afterwards, and
     * stopPlayback and a true P2P result clear it.
     */
    public static boolean flagSwitch = false;


    /**
     * A channel without a sequence defaults to P2P_FIRST, downgraded to M3U8_ONLY when P2P init
     * failed or P2P is off; the same downgrade is applied again after UrlSwitch.get picks
     * currentUrl.
     */
    private boolean selectUrl() {
        if (chData == null) {
            return false;
        }
        if (chData.playSeq == null) {

            chData.playSeq = PlaySeq.P2P_FIRST;

            if (P2PManager.initResult != 0 || !useP2P) {
                chData.playSeq = PlaySeq.M3U8_ONLY;
            }
            logd(tag, "set playSeq=" + chData.playSeq);

        }

        // debug
        if (Cons.isDebuggable) {
            for (String url : chData.urlList) {
                logv(tag, "rowan debug [url] " + url);
            }
        }

        logw(tag, "rowan debug before set url: " + chData.currentUrl);
        chData.currentUrl = UrlSwitch.get(chData.urlList, chData.currentUrl,
                chData.playSeq, flagSwitch, useP2P);

        if (P2PManager.initResult != 0 || !useP2P) {
            chData.playSeq = PlaySeq.M3U8_ONLY;
        }

        logw(tag, "rowan debug setUrl [current]:" + chData.currentUrl + " [seq]:" + chData.playSeq.name());

        flagSwitch = true;
        // The result is false on a null or empty URL, which makes startPlayback abort with a
        // toast.
        return !TextUtils.isEmpty(chData.currentUrl);
    }

    /**
     * Only while playing, moves the music stream volume one step; flag 0 means the system shows no
     * volume UI.
     */
    private void adjustVolume(boolean higher) {
        if (!isPlaying()) {
            return;
        }
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int i = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (higher) {
            i++;
        } else {
            i--;
        }
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
    }

    /**
     * Shows the foreground notification for radio only; any other type removes the notification
     * completely instead.
     */
    private void showRadioNotification(String from) {
        if (remoteView == null || chData == null) {
            return;
        }
        ChData chData = PlayService.chData;
        if (chData == null || chData.itemType == null || chData.itemType != ItemType.RADIO) {
            dismissRemote(true);
            return;
        }

        logw(tag, "remote show...........................");
        remoteView.startNotification(true);
        startForeground(BasicRemoteView.ID, remoteView.notification);
    }

    /**
     * Full stop: clears the real stream type, hold and flagSwitch, stops both players, keeps the
     * notification but non-ongoing, and broadcasts ACT_STOP with KEY_PAUSE so receivers can tell
     * pause from stop.
     */
    private void stopPlayback(boolean isPause) {
        playState = 0;

        if (chData != null) {
            chData.realPlayStreamType = "";
        }
        holdChData = false;
        flagSwitch = false;

        if (p2PManager != null) {
            p2PManager.stopPlay(tag + " stop (isPause?)" + isPause);
        }

        stopExoPlayer();
        ControlReceiver.setPlaying(getApplicationContext(), false, tag + " /stop");

        logd(tag, "to stop.......................");

        dismissRemote(false);

        Intent intent = new Intent("PlayServiceReceiver");
        intent.putExtra("KEY_ACTION", PlayServiceReceiver.ACT_STOP);
        intent.putExtra("KEY_PAUSE", isPause);
        sendBroadcast(intent);
    }

    /**
     * Stops both players and removes the notification, without the broadcast or flag resets that
     * stopPlayback performs.
     */
    private void stopPlayerOnly() {
        playState = 0;
        if (p2PManager != null) {
            p2PManager.stopPlay(tag + " stopOnly");
        }
        stopExoPlayer();
        dismissRemote(true);
    }

    /**
     * Stops without releasing, so the instance stays for isPlaying and applyMute until playM3u8Url
     * releases it; the buffer update reports 0 with type "X".
     */
    private void stopExoPlayer() {
        playState = 0;
        if (exoPlayer != null) {
            try {
                exoPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
        }
        ControlReceiver.sendBuffer(getApplicationContext(), 0, 0, "X");
    }

    /**
     * @param destroyNotification true 完全從notification 消失
     */
    private void dismissRemote(boolean destroyNotification) {
        logw(tag, "remote dismiss...........................");
        ControlReceiver.setPlaying(getApplicationContext(), false, tag + " /stopRemote");

        stopForeground(false);
        if (remoteView != null) {
            remoteView.setOnGoing(false);
            if (destroyNotification) {
                remoteView.dismiss();
            }
        }
        if (remoteView != null && destroyNotification) {
            remoteView.dismiss();
        }
    }

    /**
     * Stops everything, counts the failure, and restarts only while a start or prepare is on
     * record and the count is at most 5; otherwise it reports a play error.
     */
    void fallbackToM3u8(String from) {
        if (chData != null && chData.itemType != null) {
            if (chData.itemType == ItemType.VOD) {
                logv(tag, "vod tryPlayM3U8 from " + from + " errorCount:" + errorCount);
            } else {
                logw(tag, "tryPlayM3U8 from " + from + " errorCount:" + errorCount);
            }
        }

        stopPlayback(false);

        errorCount = errorCount + 1;

        if ((play_m3u8_prepared_flag || play_m3u8_flag) && errorCount <= 5) {
            startPlayback("tryPlayM3U8");
        } else {

            notifyPlayError("tryPlayM3U8");
        }
    }

    /**
     * Broadcasts ACT_PLAY_ERROR and marks the controls as not playing; stopped players are left as
     * they are.
     */
    void notifyPlayError(String from) {
        Intent intent = new Intent("PlayServiceReceiver");
        intent.putExtra("KEY_ACTION", PlayServiceReceiver.ACT_PLAY_ERROR);
        sendBroadcast(intent);

        ControlReceiver.setPlaying(getApplicationContext(), false, tag + " /" + from);
    }

    /**
     * Returning true tells MediaPlayer the error is handled, so onCompletion is not called for it.
     */
    boolean onVodError(MediaPlayer mediaPlayer, int what, int extra, String where) {
        loge(tag, "m3u8 play error + what: " + what + "  extra: " + extra + " where: " + where);
        fallbackToM3u8("onM3u8Error");
        return true;
    }

    /**
     * Marks the channel as really playing M3U8, starts a 10-second countdown, reapplies mute and
     * broadcasts ACT_PLAYER_PREPARED, adding the "vod" duration only when it is non-zero.
     */
    void onM3u8Prepared(String where, int duration) {
        loge(tag, "m3u8 onPrepared (" + where + ")");

        if (chData != null) {
            chData.realPlayStreamType = "m3u8";
        }
        play_m3u8_flag = false;
        play_m3u8_prepared_flag = true;

        holdCount = 10;

        if (holdTask == null) {
            // Runs at 0, 1000, 2000 ms and so on, so holdCount falls from 10 to 0 on the tenth
            // run, about 9 seconds later; a new prepare during the countdown resets it to 10
            // without a second task.
            holdTask = new TimerTask() {
                @Override
                public void run() {
                    holdCount--;
                    logd(tag, "debug m3u8 mHold=" + holdCount);

                    if (holdCount == 0) {
                        holdTask.cancel();
                        holdTask = null;
                    }
                }
            };
            Timer t = new Timer();
            t.schedule(holdTask, 0, 1000);
        }


        applyMute(isMute);
        // Current callers pass "onLoadingChanged" and "playVod", so only the channel-click update
        // branch runs from them.
        if (where.equals("video")) {
            dismissRemote(true);
        } else {
            ControlReceiver.setOnChannelClick(getApplicationContext(), tag + " /mediaPlayer/onPrepared", false);
        }

        Intent prepared = new Intent("PlayServiceReceiver");
        prepared.putExtra("KEY_ACTION", PlayServiceReceiver.ACT_PLAYER_PREPARED);
        if (duration != 0) {
            prepared.putExtra("vod", duration);
        }
        getApplicationContext().sendBroadcast(prepared);

        ControlReceiver.sendBuffer(getApplicationContext(), 100, 0, "M3U8");
        ControlReceiver.setPlaying(getApplicationContext(), true, tag + " /mediaPlayer/onPrepared");
    }


    /**
     * The minute timer first fires after 60 s and then every 55 s; each tick records the channel
     * while playing and sends records once the configured tick count is reached.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        if (minuteTimer != null) {
            minuteTimer.cancel();
        }
        minuteTimer = new Timer();

        minuteTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                minuteCount++;

                logv(tag, "minuteTimer running... " + minuteCount);

                if (isPlaying() && chData != null) {
                    RecordMgr2.channelPlay(context, chData.id, chData.name, chData.itemType);
                }
                if (minuteCount >= SettingsKt.getPLAY_RECORD_SEND_MINUTE()) {
                    minuteCount = 0;
                    RecordMgr2.sendRecord(context);
                }
            }
        }, 60 * 1000, (60 * 1000) - (5 * 1000));
    }

    /**
     * Cancels the timer, unregisters the network receiver and shuts the P2P core down; null checks
     * allow ACT_STOP_SERVICE to have released the manager already.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (minuteTimer != null) {
            minuteTimer.cancel();
            minuteTimer = null;
        }

        if (networkReceiver != null) {
            networkReceiver.unregister(tag);
            networkReceiver = null;
        }

        if (p2PManager != null) {
            p2PManager.stopPlay(tag + " " + ACT_STOP_SERVICE);
            p2PManager.stopCore(tag + ",onDestroy");
            p2PManager = null;
        }
    }

    /**
     * Intents without an action, including a null redelivery, fall straight through to the default
     * result.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return super.onStartCommand(intent, flags, startId);
        }

        logi(tag, "rowan debug PlayService action: " + action);

        String from = intent.getStringExtra("from");
        if (!TextUtils.isEmpty(from)) {
            logi(tag, "from: " + from);
        }

        switch (action) {
            case ACT_INIT:
                startNetworkListener();
                break;
            case ACT_START_PLAY:

                // Resets the P2P try count for a new user start before playing.
                if (p2PManager != null) {
                    P2PManager.setTryCount(0);
                }

                // Without a channel set beforehand, ACT_START_PLAY does nothing.
                if (chData != null) {
                    RecordMgr2.channelClick(getApplicationContext(), chData.id, chData.name, chData.itemType);
                    startPlayback(action);
                }
                break;
            case ACT_STOP:
                playFlag = false;
                stopPlayback(false);
                break;
            case ACT_PAUSE:
                stopPlayback(true);
                break;
            // Tears down the P2P core and player, then stopService leads to onDestroy for the
            // remaining cleanup.
            case ACT_STOP_SERVICE:

                if (p2PManager != null) {
                    p2PManager.stopPlay(tag + " " + ACT_STOP_SERVICE);
                    p2PManager.stopCore(tag + ",ACT_STOP_SERVICE");
                    p2PManager = null;
                }

                stopExoPlayer();
                stopForeground(false);
                stopService(new Intent(getApplicationContext(), PlayService.class));
                break;
            case ACT_STOP_ONLY:
                playFlag = false;
                stopPlayerOnly();
                break;
            case ACT_MUTE_CLICK:
                toggleMute();

                if (p2PManager != null) {
                    p2PManager.mute(isMute);
                }

                break;
            case ACT_PLAY_CLICK:
            case ACT_NOTIFICATION_PLAY:
                // Play and notification play act as a toggle: pause when playing, start the
                // current channel otherwise.
                if (isPlaying()) {
                    stopPlayback(true);
                    ControlReceiver.setPlaying(getApplicationContext(), false, tag + " /ACT_NOTIFICATION_PLAY 0");
                } else {
                    startPlayback(action);
                    ControlReceiver.setPlaying(getApplicationContext(), true, tag + " /ACT_NOTIFICATION_PLAY 1");
                }
                break;
            case ACT_NOTIFICATION_EXIT:
                loge(tag, "RemoteView:" + remoteView);
                stopPlayback(false);
                ControlReceiver.setPlaying(getApplicationContext(), false, tag + " /ACT_NOTIFICATION_EXIT 0");
                if (remoteView != null) {
                    loge(tag, "DISMISS");
                    remoteView.dismiss();
                    // after the queued "stopRemote" redraw, so the closed notification stays gone
                    ControlReceiver.sendCancel(getApplicationContext());
                }
                break;
            case ACT_SET_VOLUME_UP:
                adjustVolume(true);
                break;
            case ACT_SET_VOLUME_DOWN:
                adjustVolume(false);
                break;
            default:
                break;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null, so the service cannot be bound and is driven only by start intents.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
