/*
 * A receiver that forwards the position extra of each broadcast to a static listener.
 */
package com.teldevia.android.receiver;

import android.content.Context;
import android.content.Intent;

import com.teldevia.base.receiver.BaseReceiver;

public class ChangeDotReceiver extends BaseReceiver {
    /**
     * Shared by all instances. With no listener set the broadcast is ignored, and a missing
     * position arrives as 0.
     */
    public static ChangeDotListener listener;

    public interface ChangeDotListener {
        void changeDot(int position);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        int position = intent.getIntExtra("position", 0);
        if (listener != null) listener.changeDot(position);
    }

    public ChangeDotReceiver(Context context) {
        super(context, ChangeDotReceiver.class.getSimpleName());
    }
}
