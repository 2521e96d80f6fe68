package com.teldevia.base.receiver;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Minute tick receiver (ACTION_TIME_TICK) calling onTimeUpdated every minute. Receivers
 * registered onto the stack are all unregistered by unRegisterStack(), each one's
 * OnUnregisterListener being told.
 */
public abstract class TimeUpdatedReceiver extends BaseReceiver {

    private static final List<TimeUpdatedReceiver> stack = new ArrayList<>();

    private OnUnregisterListener onUnregisterListener;

    public TimeUpdatedReceiver(Context context) {
        super(context, Intent.ACTION_TIME_TICK);
    }

    protected abstract void onTimeUpdated();

    @Override
    public void onReceive(Context context, Intent intent) {
        onTimeUpdated();
    }

    /**
     * @param addToStack keep it on the stack that unRegisterStack() empties
     * @param listener   told when the receiver is unregistered
     */
    public TimeUpdatedReceiver register(String from, boolean addToStack, OnUnregisterListener listener) {
        onUnregisterListener = listener;
        ReceiverManager.register(this, from);
        if (addToStack) {
            stack.add(this);
        }
        return this;
    }

    /**
     * @param notify call the OnUnregisterListener
     */
    public void unregister(boolean notify) {
        ReceiverManager.unregister(this, getFrom());
        stack.remove(this);
        if (notify && onUnregisterListener != null) {
            onUnregisterListener.onUnregister();
        }
    }

    public static void unRegisterStack() {
        for (TimeUpdatedReceiver receiver : new ArrayList<>(stack)) {
            receiver.unregister(true);
        }
        stack.clear();
    }

    public interface OnUnregisterListener {
        void onUnregister();
    }
}
