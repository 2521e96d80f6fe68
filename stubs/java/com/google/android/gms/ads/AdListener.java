// Stand-in for com.google.android.gms.ads.AdListener of the Google Mobile Ads SDK (not served):
// the callbacks an InterstitialAd reports to.
package com.google.android.gms.ads;

public abstract class AdListener {
    public abstract void onAdLoaded();

    public abstract void onAdFailedToLoad(int errorCode);

    public abstract void onAdClosed();
}
