/*
 * A receiver that forwards group-change broadcasts (action 8) to a static listener, with the
 * position and tab type extras.
 */
package com.teldevia.android.receiver;

import android.content.Context;
import android.content.Intent;

import com.teldevia.android.video.ActionBarTabEnum;
import com.teldevia.base.receiver.BaseReceiver;

public class VideoContainerReceiver extends BaseReceiver {

    public static final int ACT_GROUP_CHANGED = 8;

    public static final String NAME = "VideoContainerReceiver";
    public static VideoContainerReceiverListener listener;

    public VideoContainerReceiver(Context context) {
        super(context, NAME);
    }

    public interface VideoContainerReceiverListener {
        void onGroupChanged(int position, ActionBarTabEnum type);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        int act = intent.getIntExtra("action", 0);
        // The type is read before the action check. A missing type extra gives null, which reaches
        // the listener as is.
        ActionBarTabEnum type = (ActionBarTabEnum) intent.getSerializableExtra("type");

        switch (act) {
            case ACT_GROUP_CHANGED:
                // Position defaults to 0 when the extra is absent, and every other action is
                // ignored.
                int position = intent.getIntExtra("position", 0);
                if (listener != null) listener.onGroupChanged(position, type);
                break;
        }
    }
}
