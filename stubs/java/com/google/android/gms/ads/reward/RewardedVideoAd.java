// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAd of the Google Mobile Ads SDK (not
// served); MobileAds.getRewardedVideoAdInstance gives one that never fills.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    void show();

    void pause(Context context);

    void resume(Context context);

    void destroy(Context context);
}
