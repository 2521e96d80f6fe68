// Stand-in for com.google.android.gms.ads.reward.RewardItem of the Google Mobile Ads SDK (not
// served): the reward of a watched rewarded video (none is ever granted, as ads never fill).
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
