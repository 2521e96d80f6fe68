/*
 * Wraps one interstitial ad. The constructor creates and configures it, load starts fetching it,
 * and request shows it only once it has loaded. The Listener fires when the ad closes, when
 * showing it throws, or when there is nothing to show. Callers can therefore always continue from
 * onPageAdDone.
 */
package com.teldevia.android.google_ad;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.teldevia.android.R;

public class PageAd
{

    public interface Listener
    {
        void onPageAdDone();
    }

    Context context;


    InterstitialAd interstitialAd;
    Listener listener;


    public PageAd( Context context, Listener listener )
    {
        this.context = context;
        this.listener = listener;

        initAd();
    }


    /**
     * 初始化
     */
    private void initAd()
    {

        // Create the InterstitialAd and set it up.
        interstitialAd = new InterstitialAd( context );


        /**
         * 0: not initialized
         * 1: loaded
         * 2: load error (failed)
         * 3: closed
         */
        state = 0;

        // The ad_test boolean resource picks the test ad unit id instead of the live one.
        boolean isTest = context.getResources().getBoolean( R.bool.ad_test );

        interstitialAd.setAdUnitId( context.getString( isTest ? R.string.interstitial_ad_id_test : R.string.interstitial_ad_id ) );  //影片前廣告

        interstitialAd.setAdListener( new AdListener()
        {
            @Override
            public void onAdLoaded() {
                state = 1;
            }

            @Override
            public void onAdFailedToLoad(int error)
            {
                state = 2;

            }

            @Override
            public void onAdClosed()
            {
                state = 3;


                if ( listener != null ) listener.onPageAdDone();
            }
        });
    }

    public void load()
    {
        interstitialAd.loadAd( new AdRequest.Builder().build() );
    }

    /**
     * Written only by the ad callbacks above and reset to 0 in initAd.
     */
    byte state;

    /**
     * 顯示廣告
     */
    public void request()
    {

        // Only state 1 shows the ad. After the ad closes the state is 3, so later requests skip
        // showing until another load succeeds.
        if ( state == 1 && interstitialAd != null)
        {
            try
            {
                interstitialAd.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (listener != null) listener.onPageAdDone();
            }

        }
        else
        {
            if (listener != null) listener.onPageAdDone();
        }

    }

}
