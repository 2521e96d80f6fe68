/*
 * Drives live playback by pairing a native TVCore engine, hosted in TVService, with an ExoPlayer
 * that plays the HLS or HTTP URL the engine hands back. A play request moves through a Handler by
 * an integer "act" code: handlePlayRequest starts the core or asks it to start a channel, the
 * core's onPrepared callback stores the stream URL, and a second message builds and prepares the
 * player. All state is static and shared by every instance: the core, the player, the channel
 * data, buffer figures and retry counters. The core's onInfo reports drive the buffer display and
 * both watchdog checks, and onStop errors decide on retries.
 */
package teldevia.com.play_module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.zalmemex.engine.TVCore;
import com.zalmemex.engine.TVListener;
import com.zalmemex.engine.TVService;

import org.json.JSONException;
import org.json.JSONObject;

import teldevia.com.play_module.receivers.ControlReceiver;
import teldevia.com.play_module.receivers.PlayServiceReceiver;

import static com.teldevia.base.MLogKt.logd;
import static com.teldevia.base.MLogKt.loge;
import static com.teldevia.base.MLogKt.logi;
import static com.teldevia.base.MLogKt.logv;
import static com.teldevia.base.MLogKt.logw;

/**
 * Subclasses supply the UI side through onCoreInited, showResult and onPlayerPrepared, while this
 * class owns the core and the player.
 */
public abstract class P2PManager {


    static final String logTag = P2PManager.class.getSimpleName();
    /**
     * Static, so each new instance's constructor replaces the context every other instance uses.
     */
    public static Context context;
    /**
     * Null until startCore obtains the engine and again after stopCore; a non-null value with
     * isQuit set still counts as no core for play requests.
     */
    public static TVCore mCore;
    /**
     * Replaced by initPlayer and set to null by stopPlay, so isPlaying reads false while no player
     * exists.
     */
    public static SimpleExoPlayer exoPlayer;

    /**
     * Created on first use by getHandler and shared by all instances.
     */
    private static Handler handler;
    /**
     * Holds the stream URL taken from the core's last onPrepare report; initPlayer reads it.
     */
    private static String playUrl;
    /**
     * Stays -1 until the core reports onInited, then holds the "tvcore" value, or 1 when that key
     * is missing; only 0 means ready.
     */
    public static int initResult = -1;
    /**
     * Buffer percentage from the latest onInfo report, reset to 0 by stopPlay.
     */
    private static int bufferLevel;

    public static ChData chData;
    private static boolean useHttp;
    /**
     * A System.nanoTime value after which checkPlayer may ask for playback again; Long.MAX_VALUE
     * holds that check off.
     */
    private static long playDeadline;
    /**
     * The "errno" of the latest onStop report, 1 when missing; 0 means no error and -120 triggers
     * an automatic retry.
     */
    private static int chResult;

    public static boolean isMute;
    public static PlayerView playerView;
    /**
     * Set when the core reports onQuit, so the next play request starts the core again instead of
     * reusing it.
     */
    public static boolean isQuit;
    private static int tryCount;
    /**
     * Taken from the "hls_last_conn" field of each onInfo report; onInfo and checkPlayer compare
     * it with 15 and 20.
     */
    private static int hlsLastConn;
    public static CoreInitListener coreInitListener;
    public static UrlResolver urlResolver;
    /**
     * Counts automatic retries after errno -120; unlike the other fields it belongs to each
     * instance.
     */
    int resultCount;

    /**
     * Assigns the static context, so constructing a manager also points every other instance at
     * this context.
     */
    public P2PManager(Context context) {
        this.context = context;
    }

    /**
     * initResult can still be 0 after stopCore, so mCore must be checked as well.
     */
    public static boolean isInited() {
        return mCore != null && initResult == 0;
    }

    /**
     * Posts act 999 instead of calling handlePlayRequest directly, so the request runs on the
     * handler's thread in order with the core's follow-up messages.
     */
    public void startPlay() {
        if (chData != null)
            logw(logTag, "dex debug [P2P] startPlay " + chData.currentUrl);
        Bundle bundle = new Bundle();
        bundle.putString("from", "startPlay");
        bundle.putInt("act", 999);
        Message message = new Message();
        message.setData(bundle);
        getHandler().sendMessage(message);

    }

    /**
     * Runs after every onInfo report; the two checks are independent, so one pass can post both a
     * stop and a play request.
     */
    private void checkPlayer() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // A connection gap above 20 with more than half the buffer filled stops playback.
                // For example, hlsLastConn 21 with bufferLevel 60 posts act 998.
                if (hlsLastConn > 20 && bufferLevel > 50) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "checkPlayer");
                    bundle.putInt("act", 998);
                    Message message = new Message();
                    message.setData(bundle);
                    getHandler().sendMessage(message);
                }

                // Once playDeadline has passed with nothing playing while PlayService still wants
                // playback, a new play request is posted.
                if (System.nanoTime() > playDeadline
                        && !isPlaying() && PlayService.playFlag) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "checkPlayer");
                    bundle.putInt("act", 999);
                    Message message = new Message();
                    message.setData(bundle);
                    getHandler().sendMessage(message);
                }
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that first calls this, so that
     * thread must have one. Each message carries "act" and an optional "from" label, and unknown
     * codes are dropped.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle b = msg.getData();
                    String from = b.getString("from", "");
                    int act = b.getInt("act");
                    switch (act) {
                        case 998:
                            stopPlay("ACT_STOP");
                            break;
                        case 999:
                            handlePlayRequest(from);
                            break;
                        case 990:
                            initPlayer();
                            break;
                        default:
                            break;
                    }

                }
            };
        }

        return handler;
    }

    /**
     * Runs on the handler thread after the core reports a playable URL through requestPlayback.
     */
    private void initPlayer() {
        // A player that exists but is not loading is left as it is and replaced below without stop
        // or release.
        if (isPlaying()) {
            exoPlayer.stop();
            exoPlayer.release();
        }
        // Without channel data or an item type, no player is built and playback does not start.
        if (chData != null && chData.itemType != null) {

            exoPlayer = new SimpleExoPlayer.Builder(context).build();
            // the minute timer reads the player on its own thread, which ExoPlayer 2.14 refuses unless told to allow it
            exoPlayer.setThrowsWhenUsingWrongThread(false);
            // give the player 10 seconds before checkPlayer may restart playback
            playDeadline = System.nanoTime() + 10 * 1000 * 1000 * 1000L;
            exoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                // Each time loading turns true the player is told to play and onPlayerPrepared
                // runs again, so subclasses may get that callback more than once per stream.
                @Override
                public void onLoadingChanged(boolean isLoading) {
                    if (isLoading) {
                        exoPlayer.setPlayWhenReady(true);
                        onPlayerPrepared();
                    }
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    logw(logTag, "onPlayerStateChanged playWhenReady=" + playWhenReady + ", playbackState=" + playbackState);
                    switch (playbackState) {
                        case Player.STATE_IDLE:
                            logd(logTag, "ExoPlayer.STATE_IDLE");
                            break;
                        case Player.STATE_BUFFERING:
                            logd(logTag, "ExoPlayer.STATE_BUFFERING");
                            break;
                        case Player.STATE_READY:
                            logd(logTag, "ExoPlayer.STATE_READY");
                            break;
                        case Player.STATE_ENDED:
                            logd(logTag, "ExoPlayer.STATE_ENDED");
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
            // Radio plays audio only, so any view is detached. Video needs a visible view:
            // otherwise the method returns after the player is built but before a source is
            // prepared.
            switch (chData.itemType) {
                case RADIO:
                    if (playerView != null) {
                        playerView.setPlayer(null);
                    }
                    break;
                // Before the player is attached to the view, a broadcast asks ControlReceiver to
                // cancel its notification.
                case VIDEO:
                    if (playerView != null && playerView.isShown()) {
                        Intent intent = new Intent(ControlReceiver.RECEIVER_NAME);
                        Bundle b = new Bundle();
                        b.putSerializable("action", ControlReceiver.ControlAction.CANCEL_NOTIFICATION);
                        intent.putExtras(b);
                        context.sendBroadcast(intent);
                        playerView.setPlayer(exoPlayer);

                    } else {
                        logi(logTag, "video view NULL");
                        return;

                    }
                    break;
                default:
                    break;
            }

            // The source is always built as HLS from playUrl, whichever key of the onPrepare
            // report supplied that URL.
            DataSource.Factory mediaDataSourceFactory = new DefaultDataSourceFactory(context,
                    Util.getUserAgent(context, context.getPackageName()));
            HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(playUrl));
            exoPlayer.prepare(hlsMediaSource);
        }
    }


    /**
     * Parses one core callback payload and updates the shared fields; true means the report is
     * usable. Malformed JSON returns false and changes nothing.
     */
    private static boolean handleCoreResult(String action, String json) {
        JSONObject result = null;
        try {
            result = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (result == null) return false;

        boolean res = false;
        switch (action) {
            case "onQut":
                res = true;
                break;
            case "onInited":
                // res is true for any value other than 1, but notifyCoreInited reports success
                // only for 0. For example, "tvcore":0 succeeds, "tvcore":2 reaches
                // notifyCoreInited and reports false, and a missing key gives 1 and is rejected
                // here.
                res = (initResult = result.optInt("tvcore", 1)) != 1;
                loge(logTag, "initResult= " + initResult);
                break;
            case "onPrepare":
                // optString with a null fallback returns null for a missing key, so the report
                // counts only when it carries the key chosen by useHttp: "http" when set, "hls"
                // otherwise.
                if (useHttp && (result.optString("http", null) != null)) {
                    playUrl = result.optString("http", null);
                    res = true;
                } else if (!useHttp && (result.optString("hls", null) != null)) {
                    playUrl = result.optString("hls", null);
                    res = true;
                } else {
                    res = false;
                }
                break;
            case "onStart":
                res = true;
                break;
            case "onInfo":
                // A missing "buffer" reads as 0. The payload is logged only when the level is
                // below 10 and has changed, to keep logs short while buffering is healthy.
                int bufferPercent = result.optInt("buffer", 0);

                if (bufferPercent < 10 && bufferPercent != bufferLevel) {

                    logv(logTag, "dex debug  onInfo: " + json);
                }
                bufferLevel = bufferPercent;
                hlsLastConn = result.optInt("hls_last_conn", 0);
                res = true;
                break;
            // Any errno other than 1 is passed on to showChResult, including 0, which it then
            // ignores.
            case "onStop":
                chResult = result.optInt("errno", 1);
                logi(logTag, "chResult:" + chResult);
                res = chResult != 1;
                break;
            default:
                break;
        }

        return res;
    }

    /**
     * Restarts playback of chData: it starts the core when none is usable, and otherwise stops the
     * current player and asks the core for the channel.
     */
    private void handlePlayRequest(String from) {
        logw(logTag, "dex debug play from " + from);

        // Starting the core does not start a channel by itself, and this request ends here.
        if (mCore == null || isQuit) {
            logd(logTag, "dex debug no core... and start core");

            startCore("play from " + from);
        } else {
            // stopPlay clears exoPlayer, so the isPlaying check below always passes.
            stopPlay("play from: " + from);
            if (chData == null || chData.itemType == null
                    || TextUtils.isEmpty(chData.streamType)) return;
            if (!chData.streamType.equals("P2P")) return;
            if (isPlaying()) return;

            // Holds checkPlayer off until initPlayer sets a fresh deadline once the core has
            // prepared a URL.
            playDeadline = Long.MAX_VALUE;
            final UrlResolver resolver = urlResolver;
            if (resolver == null) return;
            String startRequest = resolver.buildStartUrl(context, chData.currentUrl);
            logw(logTag, "[CORE START] " + startRequest);
            // Video channels are only started while the view is visible; otherwise the core is not
            // asked and the deadline stays at Long.MAX_VALUE.
            if (chData.itemType == ItemType.RADIO ||
                    (playerView != null && playerView.isShown())) {
                mCore.start(startRequest);
                ControlReceiver.setOnChannelClick(context, logTag + " [play]", false);
            }
        }
    }

    /**
     * A count of 0 sends an empty debug message, which clears the retry text.
     */
    public static void setTryCount(int count) {
        tryCount = count;
        PlayServiceReceiver.sendDebugMsg(context, count == 0 ? "" : "tryCount: " + tryCount);
    }

    /**
     * Reacts to an onStop errno on the handler thread: 0 does nothing, -120 retries, and any other
     * code goes to showResult(false).
     */
    private void showChResult() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                logd(logTag, "chResult ------------------------------------chResult:" + chResult);
                if (chResult == 0) return;

                if (chResult != -120) {
                    logw(logTag, "showCHResult " + chResult + "/count=" + resultCount);
                    showResult(false);
                    return;
                } else if (resultCount % 10 == 0) {
                    logw(logTag, "showCHResult " + chResult + "/count=" + resultCount);
                }

                // Up to 500 retries in a row are allowed. On the next one the counter resets to 0,
                // a short toast is shown and no further play request is posted.
                if (resultCount >= 500) {
                    resultCount = 0;
                    try {
                        Toast.makeText(context, "播放出現問題，請再試一次", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                    return;
                } else {
                    resultCount++;
                }
                Bundle bundle = new Bundle();
                bundle.putString("from", "showCHResult");
                bundle.putInt("act", 999);
                Message message = new Message();
                message.setData(bundle);
                getHandler().sendMessage(message);

            }
        });
    }

    /**
     * No "from" is set, so handleMessage reads an empty string; act 990 builds the player with the
     * URL just stored.
     */
    private void requestPlayback() {
        Bundle bundle = new Bundle();
        bundle.putInt("act", 990);
        Message message = new Message();
        message.setData(bundle);
        getHandler().sendMessage(message);
    }


    //core
    private void notifyCoreInited() {
        // Success means exactly 0, even when handleCoreResult accepted another value.
        boolean inited = initResult == 0;
        logw(logTag, "tvcoreInited- " + inited);
        // The "core" preferences file is wiped synchronously, and only after a successful init.
        if (inited) {
            //clear cache
            context.getSharedPreferences("core", Context.MODE_PRIVATE).edit().clear().commit();
        }

        // The listener is told before the subclass here, while the failure paths in startCore call
        // the subclass first.
        if (coreInitListener != null) {
            coreInitListener.onCore(inited);
        }
        onCoreInited(inited);
    }

    public abstract void onCoreInited(boolean result);

    /**
     * Always broadcasts the buffer; only a level strictly between 0 and 100 also marks the channel
     * as playing. A level of 0, as after stopPlay, or 100 changes nothing else.
     */
    private void updateBufferStatus() {
        ControlReceiver.sendBuffer(context, bufferLevel, hlsLastConn, "P2P");
        if (bufferLevel > 0 && bufferLevel < 100) {
            ControlReceiver.setPlaying(context, true, logTag + " /updateStatus");
            ControlReceiver.setOnChannelClick(context, logTag + " [updateStatus]", true);

        }
    }

    /**
     * Counts as playing only while the player both wants to play and is loading, so a player that
     * has finished loading reads as not playing.
     */
    public boolean isPlaying() {
        if (exoPlayer == null) return false;
        return exoPlayer.getPlayWhenReady() && exoPlayer.isLoading();
    }

    /**
     * The mute state is stored and broadcast even without a player; with a player, volume goes to
     * 0 or 1 and a second MUTE broadcast follows.
     */
    public void mute(boolean b) {
        isMute = b;
        ControlReceiver.sendMute(context, b);
        if (exoPlayer != null) {
            exoPlayer.setVolume(b ? 0 : 1);
            try {
                Intent intent = new Intent(ControlReceiver.RECEIVER_NAME);
                Bundle bundle = new Bundle();
                bundle.putSerializable("action", ControlReceiver.ControlAction.MUTE);
                bundle.putBoolean("mute", b);
                intent.putExtras(bundle);
                context.sendBroadcast(intent);
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * With a core already present, this only restarts TVService and reports the last init result
     * again, or a failure when TVService cannot be started. A new core gets its listener before the
     * service starts, so no callback is missed.
     */
    public void startCore(String from) {
        logw(logTag, "dex debug startCore from " + from);
        // A core that has already quit still takes this path, so only the service is restarted and
        // no new listener is set.
        if (mCore != null) {
            try {
                context.startService(new Intent(context, TVService.class));
            } catch (IllegalStateException e) {
                e.printStackTrace();
                onCoreInited(false);
                if (coreInitListener != null) coreInitListener.onCore(false);
                return;
            } catch (Exception e2) {
                e2.printStackTrace();
                onCoreInited(false);
                if (coreInitListener != null) coreInitListener.onCore(false);
                return;
            }
            notifyCoreInited();
            return;
        }

        mCore = TVCore.getInstance();
        // The engine may not be available; this is reported as a failed init and mCore stays null.
        if (mCore == null) {
            onCoreInited(false);
            if (coreInitListener != null) {
                coreInitListener.onCore(false);
            }
            return;
        } else {

            mCore.setTVListener(new TVListener() {
                @Override
                public void onPrepared(String json) {
                    logi(logTag, "dex debug  TVCore onPrepare ... " + json + "/PlayService.playFlag=" + PlayService.playFlag);

                    // A report is ignored while PlayService already plays, and playback is stopped
                    // if playback is no longer wanted.
                    boolean isPlaying = PlayService.isPlaying();
                    logi(logTag, "dex debug core is playing= " + isPlaying);
                    if (isPlaying) return;
                    if (!PlayService.playFlag) {
                        stopPlay("on core prepared");
                        return;
                    }

                    // Only a report with a URL of the chosen type leads to building the player.
                    if (handleCoreResult("onPrepare", json)) {
                        logd(logTag, "dex debug core onPrepared and to set url start play...");
                        requestPlayback();
                    }
                }

                @Override
                public void onStop(String json) {
                    if (handleCoreResult("onStop", json)) {
                        showChResult();
                    }
                }

                @Override
                public void onQuit(String json) {
                    logi(logTag, "dex debug  TVCore onQuit ... " + json);
                    // mCore is kept, but the next play request calls startCore because of this
                    // flag.
                    isQuit = true;
                }

                @Override
                public void onInited(String json) {
                    logi(logTag, "dex debug  TVCore is inited ... " + json);
                    // Cleared before the result is parsed, so even a failed init makes play
                    // requests reuse this core.
                    isQuit = false;

                    if (handleCoreResult("onInited", json)) {
                        logw(logTag, "init core pass... call tvcoreInited()");
                        notifyCoreInited();
                    } else {
                        onCoreInited(false);
                        if (coreInitListener != null) {
                            coreInitListener.onCore(false);
                        }
                    }
                }

                @Override
                public void onStart(String s) {

                    // The result is parsed but not acted on, because onStart needs no follow-up.
                    handleCoreResult("onStart", s);
                }

                @Override
                public void onInfo(String json) {

                    boolean isObtained = handleCoreResult("onInfo", json);
                    if (isObtained) {
                        updateBufferStatus();
                        // the core lost its HLS connection for a while: request playback again
                        if (hlsLastConn >= 15) {
                            Bundle bundle = new Bundle();
                            bundle.putString("from", "onInfo");
                            bundle.putInt("act", 999);
                            Message message = new Message();
                            message.setData(bundle);
                            getHandler().sendMessage(message);

                        }
                    }

                    // Runs even when the report failed to parse, so the deadline check keeps
                    // working without fresh buffer data.
                    checkPlayer();


                }
            });
            logi(logTag, "dex debug start core service...from " + from);
            context.startService(new Intent(context, TVService.class));
        }


    }

    /**
     * Clears mCore but not initResult; isInited still reads false because it also needs mCore.
     */
    public void stopCore(String from) {
        logw(logTag, "dex debug stopCore from " + from);
        if (mCore != null) {
            mCore.stop();
        }
        mCore = null;
        context.stopService(new Intent(context, TVService.class));
    }
    /**
     * The from label is not used here. The core is only told to stop after a successful init.
     */
    public void stopPlay(String from) {


        if (exoPlayer != null) {
            // a released ExoPlayer still reads as loading, i.e. as playing
            SimpleExoPlayer player = exoPlayer;
            exoPlayer = null;
            player.stop();
            player.release();
        }
        if (mCore != null && initResult == 0) {
            mCore.stop();
        }
        // Resetting to 0 makes updateBufferStatus broadcast an empty buffer without marking the
        // channel as playing; hlsLastConn keeps its last value.
        bufferLevel = 0;
        updateBufferStatus();
    }

    /**
     * Called with false when the core stops with an errno other than 0 or -120.
     */
    protected abstract void showResult(boolean newTry);

    /**
     * Called from the player's loading callback each time loading turns true.
     */
    public abstract void onPlayerPrepared();

    /**
     * Told the outcome of every core start attempt, before or after onCoreInited depending on the
     * path.
     */
    public interface CoreInitListener {
        void onCore(boolean result);
    }

    /**
     * Builds the request string passed to mCore.start for the channel's current URL; without a
     * resolver, play requests end silently.
     */
    public interface UrlResolver {
        String buildStartUrl(Context context, String currentUrl);
    }
}
