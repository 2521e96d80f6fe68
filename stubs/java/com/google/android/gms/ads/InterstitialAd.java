// Stand-in for com.google.android.gms.ads.InterstitialAd of the Google Mobile Ads SDK (not served):
// ads never fill. A load reports ERROR_CODE_NO_FILL to the listener, later on the main looper as the
// SDK calls back; nothing is ever loaded, so nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private final Handler mainHandler;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final AdListener listener = adListener;
        Log.i(TAG, "no fill for ad unit " + adUnitId);
        if (listener == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void show() {
        Log.w(TAG, "The interstitial has not loaded.");
    }
}
