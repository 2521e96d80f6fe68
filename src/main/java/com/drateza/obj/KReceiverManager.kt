/*
 * Maps each action name to one registered BroadcastReceiver. Registering a name already held does
 * nothing, and an entry leaves the map only as its receiver is unregistered from the Context.
 */
package com.drateza.obj

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

class KReceiverManager(val context: Context) {

    var map = HashMap<String, BroadcastReceiver>()

    fun register(name: String, receiver: BroadcastReceiver) {
        if (map.containsKey(name)) {
            return
        }
        context.registerReceiver(receiver, IntentFilter(name))
        map.put(name, receiver)
    }

    fun unregister(name: String) {
        if (map.containsKey(name)) {
            context.unregisterReceiver(map.get(name))
            map.remove(name)
        }
    }

    fun unregisterAll() {
        for (receiver in map.values.iterator()) {
            context.unregisterReceiver(receiver)
        }
        map.clear()
    }

    fun unregister(receiver: BroadcastReceiver) {
        for (key in map.keys) {
            if (map.get(key) == receiver) {
                unregister(key)
                // Stopping here matters: unregister(key) removes from map, and going on over its
                // keys would throw ConcurrentModificationException.
                break
            }
        }
    }

}
