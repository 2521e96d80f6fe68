package com.teldevia.base.receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.drateza.obj.KNetworkStateListener;
import com.drateza.obj.KNetworkStateReceiver;
import com.teldevia.base.MLogKt;

/**
 * Connectivity watcher (ConnectivityManager.CONNECTIVITY_ACTION) built on KNetworkStateReceiver:
 * once registered it reports the current state, then every change, to onNetworkChange.
 */
public abstract class NetworkStateReceiver extends KNetworkStateReceiver {

    private boolean registered;

    public NetworkStateReceiver(Context context) {
        super(context);
        setListener(new KNetworkStateListener() {
            @Override
            public void onNetworkStateChange(NetworkInfo info, boolean isWork) {
                onNetworkChange(info, isWork);
            }
        });
    }

    public abstract void onNetworkChange(NetworkInfo networkInfo, boolean isConnected);

    /**
     * Registers; the current state comes with the sticky connectivity broadcast, or when there is
     * none, is reported on the main thread right after, so callers may keep the returned receiver
     * first.
     */
    public NetworkStateReceiver register(String from) {
        register();
        registered = true;
        MLogKt.logd("NetworkStateReceiver", "register from " + from);
        if (getContext().registerReceiver(null, new IntentFilter(getNAME())) != null) {
            return this;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!registered) {
                    return;
                }
                ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                onNetworkChange(manager.getActiveNetworkInfo(), isWork());
            }
        });
        return this;
    }

    public void unregister(String from) {
        registered = false;
        MLogKt.logd("NetworkStateReceiver", "unregister from " + from);
        unregister();
    }

    public static boolean isConnectedInternet(Context context) {
        return new KNetworkStateReceiver(context).isWork();
    }
}
