/*
 * Keeps a static list of BaseReceiver objects so they can be unregistered one at a time or all at
 * once. register adds a receiver only when its own register succeeds, and tags it with the caller
 * name. When SHOW_RECEIVER_LOG is set, log prints each remaining receiver and its caller.
 */
package com.teldevia.base.receiver;

import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * BroadcastReceiver 管理者
 *
 * 便于管理注册和销毁
 *
 */
public class ReceiverManager {
    /**
     * Created lazily by the first register or unregister call and null until then.
     */
    private static List<BaseReceiver> receivers;

    public static void log() {
        if (!SettingsKt.getSHOW_RECEIVER_LOG()) {
            return;
        }
        MLogKt.logw("ReceiverManager","ReceiverManager 還在的 BroadcastReceiver: --------------------------------");
        for (BaseReceiver receiver : receivers) {
            MLogKt.logi("ReceiverManager","ReceiverManager ["+receiver.getName()+"] from " + receiver.getFrom());
        }
    }

    public static void register(BaseReceiver receiver, String from) {
        if (receivers == null) {
            receivers = new ArrayList<>();
        }
        // A failed registration is neither tagged nor recorded. Registering the same receiver
        // twice puts it in the list twice.
        if (receiver.register()) {
            receiver.setFrom(from);
            receivers.add(receiver);
            if (SettingsKt.getSHOW_RECEIVER_LOG()) {
                MLogKt.loge("ReceiverManager","ReceiverManager register receiver "+ receiver.getName()+" ,from "+from);
            }
        }
        log();
    }

    public static void unregister(BaseReceiver receiver, String from) {
        if (receivers == null) {
            receivers = new ArrayList<>();
        }
        boolean canRemove = false;
        // Matching is by identity. A receiver that is not in the list stays registered with
        // Android, and nothing is removed.
        for (BaseReceiver item : receivers) {
            if (item != receiver) {
                continue;
            }
            canRemove = true;
            receiver.unregister();
            if (SettingsKt.getSHOW_RECEIVER_LOG()) {
                MLogKt.loge("ReceiverManager","ReceiverManager unregister receiver "+receiver.getName()+" ,from "+from);
            }
            break;
        }
        if (canRemove) {
            receivers.remove(receiver);
        }
        log();
    }

    public static void unregisterAll() {
        if (receivers == null) {
            return;
        }
        for (BaseReceiver receiver : receivers) {
            receiver.unregister();
        }
        // The list is cleared after the loop so that it is not changed while being iterated.
        receivers.clear();
        log();
    }
}
