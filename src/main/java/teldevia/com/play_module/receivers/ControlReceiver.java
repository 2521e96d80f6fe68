/*
 * Carries player control commands as broadcasts with the action RECEIVER_NAME. Each static sender
 * puts a ControlAction under KEY_ACTION plus its payload keys into the extras, and onReceive reads
 * the action back and calls the matching empty hook for a subclass to override. Senders drop any
 * RuntimeException from sendBroadcast, so a failed send is silent. An instance receives nothing
 * until register is called.
 */
package teldevia.com.play_module.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import java.io.Serializable;

import teldevia.com.play_module.ChData;

/**
 * 控制播放器，或讓播放器取得連線品質。
 * -增加資訊請以 KEY_{資訊} 開頭命名，並在{@link #onReceive(Context, Intent)} 中增加處理函式。
 */
public class ControlReceiver extends BroadcastReceiver {

    /**
     * Extras key holding the ControlAction as a Serializable; the other KEY_ constants name
     * payload values read alongside it.
     */
    public static final String KEY_ACTION = "action";
    public static final String KEY_MUTE = "mute";
    public static final String KEY_PLAYING = "playing";
    public static final String KEY_BUFFER = "buffer";
    public static final String KEY_CONN = "conn";
    public static final String KEY_STREAM = "stream";
    public static final String KEY_SET_CHANNEL = "channel";
    public static final String KEY_IS_TASK = "task";

    /**
     * Evaluates to the simple class name; it is both the broadcast action and the only action the
     * register filter matches.
     */
    public static final String RECEIVER_NAME = ControlReceiver.class.getSimpleName();

    /**
     * CH_VOD and CH_NORMAL both reach onChType; SET_CHANNEL expects a ChData under
     * KEY_SET_CHANNEL.
     */
    public enum ControlAction {
        CHANNEL_CLICK,
        MUTE,
        CANCEL_NOTIFICATION,
        BUFFER,
        SET_CHANNEL,
        PLAYING,
        CH_VOD,
        CH_NORMAL
    }


    /**
     * Reports buffer and connection figures plus a stream string, which the receiver passes
     * unchanged to onBuffer.
     */
    public static void sendBuffer(Context context, int buffer, int conn, String stream) {
        Intent intent = new Intent(RECEIVER_NAME);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ACTION, ControlAction.BUFFER);
        bundle.putInt(KEY_BUFFER, buffer);
        bundle.putInt(KEY_CONN, conn);
        bundle.putString(KEY_STREAM, stream);
        intent.putExtras(bundle);

        try {
            context.sendBroadcast(intent);
        } catch (RuntimeException ex) {
            return;
        }
    }

    /**
     * Only isTask travels in the broadcast; the receiver hands it to onChannelClick.
     */
    public static void setOnChannelClick(Context context, String from, boolean isTask) {
        Intent intent = new Intent(RECEIVER_NAME);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ACTION, ControlAction.CHANNEL_CLICK);
        bundle.putBoolean(KEY_IS_TASK, isTask);
        intent.putExtras(bundle);

        try {
            context.sendBroadcast(intent);
        } catch (RuntimeException ex) {
            return;
        }
    }

    public static void sendCancel(Context context) {
        Intent intent = new Intent(RECEIVER_NAME);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ACTION, ControlAction.CANCEL_NOTIFICATION);

        intent.putExtras(bundle);
        try {
            context.sendBroadcast(intent);
        } catch (RuntimeException ex) {
            return;
        }
    }

    public static void sendMute(Context context, boolean isMute) {
        Intent intent = new Intent(RECEIVER_NAME);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ACTION, ControlAction.MUTE);
        bundle.putBoolean(KEY_MUTE, isMute);

        intent.putExtras(bundle);
        try {
            context.sendBroadcast(intent);
        } catch (RuntimeException ex) {
            return;
        }
    }

    /**
     * Sends channelType itself as the action. The receiver passes only CH_NORMAL and CH_VOD to
     * onChType; any other value is handled as that action with its payload keys absent, so they
     * read as false, 0 or null.
     */
    public static void setChType(Context context, ControlAction channelType) {
        Intent intent = new Intent(RECEIVER_NAME);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ACTION, channelType);

        intent.putExtras(bundle);
        try {
            context.sendBroadcast(intent);
        } catch (RuntimeException ex) {
            return;
        }
    }

    /**
     * Also stores from under the plain key "from", which onReceive reads for every action but uses
     * only for onPlaying.
     */
    public static void setPlaying(Context context, boolean playing, String from) {
        Intent intent = new Intent(RECEIVER_NAME);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ACTION, ControlAction.PLAYING);
        bundle.putString("from", from);
        bundle.putBoolean(KEY_PLAYING, playing);
        intent.putExtras(bundle);
        try {
            context.sendBroadcast(intent);
        } catch (RuntimeException ex) {
            return;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no intent, no extras or no ControlAction under KEY_ACTION are ignored.
        if (intent == null) return;

        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        ControlAction action = null;

        // Reading the Serializable can throw while unparcelling; a RuntimeException here drops the
        // broadcast instead of escaping onReceive.
        try {
            if (bundle.containsKey(KEY_ACTION)) {
                Serializable ser = bundle.getSerializable(KEY_ACTION);
                if (ser instanceof ControlAction) {
                    action = (ControlAction) ser;
                }
            }
        } catch (RuntimeException ex) {
            return;
        }

        if (action == null) return;

        // Defaults to an empty string when the key is absent; a key stored with a null value still
        // yields null.
        String from = "";
        if (bundle.containsKey("from")) {
            from = bundle.getString("from");
        }

        switch (action) {
            case CHANNEL_CLICK:
                onChannelClick(bundle.getBoolean(KEY_IS_TASK));
                break;
            case MUTE:
                onMute(bundle.getBoolean(KEY_MUTE));
                break;
            case PLAYING:
                onPlaying(bundle.getBoolean(KEY_PLAYING), from);
                break;
            case CANCEL_NOTIFICATION:
                onCancelNotification();
                break;
            case BUFFER:
                // Missing keys read as 0, 0 and null.
                onBuffer(bundle.getInt(KEY_BUFFER),
                        bundle.getInt(KEY_CONN),
                        bundle.getString(KEY_STREAM));
                break;
            case SET_CHANNEL:
                // An absent key gives null; a value of any other type throws ClassCastException
                // here, outside the try above.
                onSetChannel((ChData) bundle.getSerializable(KEY_SET_CHANNEL));
                break;
            case CH_NORMAL:
            case CH_VOD:
                onChType(action);
                break;
        }
    }

    protected void onBuffer(final int buffer, final int conn, final String stream) {
    }

    protected void onCancelNotification() {
    }

    protected void onChType(ControlAction action) {
    }

    protected void onChannelClick(boolean isTask) {
    }

    protected void onSetChannel(ChData chData) {
    }

    protected void onMute(boolean muted) {
    }

    protected void onPlaying(boolean playing, String from) {
    }

    /**
     * @return this receiver.
     */
    public ControlReceiver register(Context context) {
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // are not delivered to it; the returned instance allows chaining after construction.
        IntentFilter intentFilter = new IntentFilter(RECEIVER_NAME);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, intentFilter);
        }
        return this;
    }


}
