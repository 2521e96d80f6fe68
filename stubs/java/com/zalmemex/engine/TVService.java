// Stand-in for com.zalmemex.engine.TVService of the P2P live-streaming engine (outside code, not
// served): the started service that runs the TVCore. Each start inits the core (onInited
// {"tvcore":0}) with the HLS server of the setting p2p_hls_base; destroying it shuts the core down
// (onQuit).
package com.zalmemex.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.teldevia.android.R;

public class TVService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TVCore.getInstance().init(getString(R.string.p2p_hls_base));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        TVCore.getInstance().quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
