// Stand-in for com.zalmemex.engine.TVCore of the P2P live-streaming engine (outside code, not served).
// No P2P: TVService inits the core with the base of an HLS server on this machine (the backend
// stand-in, setting p2p_hls_base); start("tvbus://<id>") reports onPrepared with that server's
// address for the channel, <base><id>/index.m3u8; stop reports onStop {"errno":0}; shutting the
// service down reports onQuit. All events are posted to the main looper, as the engine calls back
// asynchronously. No onStart or onInfo is reported: there are no peers to report on.
package com.zalmemex.engine;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

public class TVCore {
    private static final String SCHEME = "tvbus://";
    /** P2P module error "channel is offline": the start URL names no channel. */
    private static final int ERROR_NO_CHANNEL = -104;
    /** P2P module error "cannot reach the service": start before the core was inited. */
    private static final int ERROR_NO_SERVICE = -102;

    private static TVCore instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TVListener listener;
    private String hlsBase;

    private TVCore() {
    }

    public static synchronized TVCore getInstance() {
        if (instance == null) instance = new TVCore();
        return instance;
    }

    public void setTVListener(TVListener listener) {
        this.listener = listener;
    }

    public void start(String url) {
        if (hlsBase == null) {
            report(Event.STOP, "{\"errno\":" + ERROR_NO_SERVICE + "}");
            return;
        }
        String id = url != null && url.startsWith(SCHEME) ? url.substring(SCHEME.length()) : "";
        if (TextUtils.isEmpty(id)) {
            report(Event.STOP, "{\"errno\":" + ERROR_NO_CHANNEL + "}");
            return;
        }
        String hls = hlsBase + Uri.encode(id) + "/index.m3u8";
        report(Event.PREPARED, "{\"hls\":" + JSONObject.quote(hls) + "}");
    }

    public void stop() {
        report(Event.STOP, "{\"errno\":0}");
    }

    /** Called by TVService when it starts: the core serves channels from hlsBase. */
    void init(String hlsBase) {
        this.hlsBase = hlsBase;
        report(Event.INITED, "{\"tvcore\":0}");
    }

    /** Called by TVService when it is destroyed. */
    void quit() {
        hlsBase = null;
        report(Event.QUIT, "{}");
    }

    private enum Event { INITED, PREPARED, STOP, QUIT }

    private void report(final Event event, final String json) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TVListener l = listener;
                if (l == null) return;
                switch (event) {
                    case INITED:
                        l.onInited(json);
                        break;
                    case PREPARED:
                        l.onPrepared(json);
                        break;
                    case STOP:
                        l.onStop(json);
                        break;
                    case QUIT:
                        l.onQuit(json);
                        break;
                }
            }
        });
    }
}
