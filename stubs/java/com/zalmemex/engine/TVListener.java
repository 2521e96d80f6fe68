// Stand-in for com.zalmemex.engine.TVListener of the P2P live-streaming engine (outside code, not
// served): the engine's events, each with a JSON payload, delivered on the main looper.
package com.zalmemex.engine;

public interface TVListener {
    /** The core is ready: {"tvcore":0} on success. */
    void onInited(String json);

    /** A started channel can be played: {"hls":"<local HLS address>"}. */
    void onPrepared(String json);

    /** A channel started streaming: {"mkcache":...}. */
    void onStart(String json);

    /** Periodic stream statistics: buffer, rates, hls_last_conn. */
    void onInfo(String json);

    /** A channel stopped: {"errno":0} when stopped on request, a negative code on failure. */
    void onStop(String json);

    /** The core has shut down. */
    void onQuit(String json);
}
