/*
 * Callback that RewardDialog_0_1 invokes when its left button is pressed while rewards are shown.
 */
package com.teldevia.android.google_ad;

public interface RewardDialog_0_Listener
{
    void toReward();
}
