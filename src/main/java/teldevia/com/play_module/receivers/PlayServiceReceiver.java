/*
 * Receives player-service events as broadcasts whose integer KEY_ACTION selects one of the ACT_
 * codes, and calls the matching empty hook for a subclass to override. Extra values travel under
 * their own keys and fall back to 0 or false when absent. sendDebugMsg builds such a broadcast for
 * ACT_DEBUG_MSG.
 */
package teldevia.com.play_module.receivers;

import android.content.Context;
import android.content.Intent;

import com.teldevia.base.MLogKt;
import com.teldevia.base.receiver.BaseReceiver;

public class PlayServiceReceiver extends BaseReceiver {

    public static final String KEY_ACTION = "KEY_ACTION";
    public static final String KEY_PAUSE = "KEY_PAUSE";
    public static final String KEY_DEBUG_MSG = "KEY_DEBUG_MSG";
    public static final String KEY_NETWORK_STATUS = "KEY_NETWORK_STATUS";
    /**
     * Action codes read from KEY_ACTION; an absent key reads 0, which matches no code, so such a
     * broadcast is only logged.
     */
    public static final int ACT_PLAYER_PREPARED = 10;
    public static final int ACT_NETWORK_STATUS_CHANGED = 1000;
    public static final int ACT_PLAY_ERROR = 9;
    public static final int ACT_STOP = 11;
    public static final int ACT_ON_CLICK_CHANNEL = 12;
    public static final int ACT_DEBUG_MSG = 88;
    public static final int ACT_NOT_TW_LIMIT = 18;
    public static final int ACT_PLAY_LAST_SEC = 101;
    public static final String RECEIVER_NAME = "PlayServiceReceiver";

    public PlayServiceReceiver(Context context) {
        super(context, RECEIVER_NAME);
    }

    /**
     * Unlike the senders in ControlReceiver, this one does not catch exceptions from
     * sendBroadcast, so they reach the caller.
     */
    public static void sendDebugMsg(Context context, String msg) {
        Intent intent = new Intent(RECEIVER_NAME);
        intent.putExtra(KEY_ACTION, ACT_DEBUG_MSG);
        intent.putExtra(KEY_DEBUG_MSG, msg);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        int action = intent.getIntExtra(KEY_ACTION, 0);
        // Every action except ACT_PLAY_LAST_SEC is logged through MLogKt.loge with its code, so a
        // play error logs "PlayServiceReceiver 9".
        if (action != ACT_PLAY_LAST_SEC) {
            MLogKt.loge(RECEIVER_NAME, RECEIVER_NAME + " " + action);
        }

        switch (action) {
            case ACT_PLAY_ERROR:
                onPlayError();
                break;
            case ACT_PLAYER_PREPARED:
                // A missing "vod" extra reads 0.
                int vod = intent.getIntExtra("vod", 0);
                // Any exception from onPlayerPrepared is swallowed, so it never leaves onReceive.
                try {
                    onPlayerPrepared(vod);
                } catch (Exception e) {

                }
                break;
            case ACT_NETWORK_STATUS_CHANGED:
                // A missing status reads as disconnected.
                onNetworkStatusChanged(intent.getBooleanExtra(KEY_NETWORK_STATUS, false));
                break;
            case ACT_STOP:
                onStop(intent.getBooleanExtra(KEY_PAUSE, false));
                break;
            case ACT_ON_CLICK_CHANNEL:
                onClickChannel();
                break;
            case ACT_DEBUG_MSG:
                onDebugMsg(intent.getStringExtra(KEY_DEBUG_MSG));
                break;
            case ACT_NOT_TW_LIMIT:
                // By the time onNotTwLimit runs, onStop has already been called with paused false.
                onStop(false);
                onNotTwLimit();
                break;
            case ACT_PLAY_LAST_SEC:
                // A missing "sec" extra reads 0.
                onPlayLastSec(intent.getIntExtra("sec", 0));
                break;
        }
    }



    protected void onNotTwLimit() {

    }

    public void onPlayerPrepared(int vod) {

    }

    public void onNetworkStatusChanged(boolean connected) {

    }

    public void onStop(boolean paused) {

    }

    protected void onClickChannel() {

    }

    protected void onDebugMsg(String msg) {

    }

    protected void onPlayLastSec(int sec) {

    }

    public void onPlayError() {

    }
}
