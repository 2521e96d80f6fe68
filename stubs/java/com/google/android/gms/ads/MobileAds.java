// Stand-in for com.google.android.gms.ads.MobileAds of the Google Mobile Ads SDK (not served):
// initialization completes (on the main looper) with the SDK itself as the one adapter; rewarded
// video ads never fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Collections;
import java.util.Map;

/**
 * Stands in for the ad SDK: initialize posts a single ready adapter status to the main looper, and
 * each rewarded ad's loadAd posts a no-fill failure to its listener through its own main-looper
 * handler, which destroy clears along with the listener.
 */
public final class MobileAds {
    private static final String TAG = "MobileAds";

    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        final AdapterStatus sdk = new AdapterStatus() {
            @Override
            public State getInitializationState() {
                return State.READY;
            }

            @Override
            public String getDescription() {
                return "stand-in SDK: no ads are served";
            }
        };
        final Map<String, AdapterStatus> statusMap =
                Collections.singletonMap(MobileAds.class.getName(), sdk);
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                    @Override
                    public Map<String, AdapterStatus> getAdapterStatusMap() {
                        return statusMap;
                    }
                });
            }
        });
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new UnfilledRewardedVideoAd(context);
    }

    /** A rewarded video ad that never fills: each load reports ERROR_CODE_NO_FILL. */
    private static final class UnfilledRewardedVideoAd implements RewardedVideoAd {
        private final Handler mainHandler;
        private RewardedVideoAdListener listener;

        UnfilledRewardedVideoAd(Context context) {
            mainHandler = new Handler(context.getMainLooper());
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        /**
         * The request argument is ignored here, unlike the real SDK, which uses it with the ad
         * unit ID to fetch an ad.
         */
        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            final RewardedVideoAdListener target = listener;
            Log.i(TAG, "no fill for rewarded ad unit " + adUnitId);
            if (target == null) return;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    target.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return false;
        }

        @Override
        public void show() {
            Log.w(TAG, "The rewarded video ad has not loaded.");
        }

        @Override
        public void pause(Context context) {
            Log.d(TAG, "rewarded video ad paused");
        }

        @Override
        public void resume(Context context) {
            Log.d(TAG, "rewarded video ad resumed");
        }

        @Override
        public void destroy(Context context) {
            listener = null;
            mainHandler.removeCallbacksAndMessages(null);
        }
    }
}
