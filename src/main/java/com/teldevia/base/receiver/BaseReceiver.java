/*
 * Wraps a BroadcastReceiver that listens for the single action passed as name and registers
 * through the held Context; ReceiverManager calls register and unregister, and records the caller
 * with setFrom.
 */
package com.teldevia.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 *
 * BroadcastReceiver 的 简单实现
 *
 * 通过 ReceiverManager 便于管理注册和销毁
 *
 */
public abstract class BaseReceiver extends BroadcastReceiver {
    protected Context context;
    private String name;
    private String from;

    public Context getContext() {
        return context;
    }

    public String getFrom() {
        return from;
    }

    public String getName() {
        return name;
    }

    public BaseReceiver(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public boolean register() {
        // Dropping any earlier registration first means that calling register twice leaves one
        // registration, not two.
        this.unregister();
        try {
            this.context.registerReceiver(this, new IntentFilter(this.name));
            return true;
        } catch (IllegalStateException | IllegalArgumentException ignore) {
        }
        return false;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void unregister() {
        try {
            // The exceptions are swallowed, so unregistering a receiver that was never registered
            // does nothing.
            this.context.unregisterReceiver(this);
        } catch (IllegalStateException | IllegalArgumentException ignore) {
        }
    }
}
