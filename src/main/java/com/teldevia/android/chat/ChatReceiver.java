/*
 * Receives broadcasts whose intent action equals this class's simple name, reads an Action value
 * from the extras and calls the matching handler method. register builds the filter for that
 * action and returns the same receiver, so creating and registering can be chained in one
 * expression.
 */
package com.teldevia.android.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class ChatReceiver extends BroadcastReceiver {

    /**
     * The simple class name is also the broadcast action that register filters on, so a sender
     * must use exactly this string as the intent action.
     */
    public final static String RECEIVER_NAME = ChatReceiver.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, missing extras or a missing action each end handling quietly, with no
        // error.
        if (intent == null) return;
        Bundle bundle = intent.getExtras();

        if (bundle == null) return;

        // The extra must be stored as a Serializable Action enum under KEY_ACTION; any other type
        // fails the cast.
        Action action = (Action) bundle.getSerializable(KEY_ACTION);
        if (action == null) return;
        // Each of the two Action values has its own case, and each case calls a handler method on
        // this receiver.
        switch (action) {
            case CHANGE_CHANNEL:
                change_channel();
                break;
            case SEND_MSG:
                send_msg();
                break;
        }
    }

    public ChatReceiver register(Context context) {
        IntentFilter filter = new IntentFilter(RECEIVER_NAME);
        context.registerReceiver(this, filter);
        return this;
    }

    public void change_channel() {

    }

    public void send_msg() {

    }

    public enum Action{
        CHANGE_CHANNEL,
        SEND_MSG
    }
    /**
     * Extras key under which senders must put the Action value.
     */
    public static final String KEY_ACTION = "action";
}
