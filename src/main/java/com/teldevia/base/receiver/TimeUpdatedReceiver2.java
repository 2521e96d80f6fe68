/*
 * Passes the system's once-a-minute time tick broadcast to listeners held in a static list, so
 * every registered instance notifies the same listeners.
 */
package com.teldevia.base.receiver;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 简单的 ACTION_TIME_TICK 接收器
 *
 * 每分钟会通知你
 *
 */
public class TimeUpdatedReceiver2 extends BaseReceiver {
    /**
     * The list is shared by all instances and created lazily. If two instances are registered,
     * each listener gets onMinute twice per tick.
     */
    private static List<TimeMinuteListener> listeners;

    public TimeUpdatedReceiver2(Context context) {
        super(context, Intent.ACTION_TIME_TICK);
    }

    public static void addListener(TimeMinuteListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public static void rmListener(TimeMinuteListener listener) {
        if (listeners == null) {
            return;
        }
        // If a listener was added twice, only its first entry is removed.
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listeners == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        // Listeners are called in the order they were added.
        for (TimeMinuteListener listener: listeners) {
            listener.onMinute(context, intent);
        }
    }

    public interface TimeMinuteListener {
        void onMinute(Context context, Intent intent);
    }
}
