/*
 * Drives a rewarded video ad and also listens for reward-request broadcasts. request loads the ad,
 * and when asked to play it shows a blocking progress dialog and plays the ad as soon as it loads.
 * The listener callbacks record the load result in requestRecord, and onRewarded adds preview time
 * through PreviewRecord before calling onRewardGranted. The rewarded flag is cleared by a reward
 * broadcast and by a load failure, and set on reward. onRewardClosed receives that flag when the
 * ad closes. When USE_GOOGLE_AD is off, the constructor and request return early, leaving the ad
 * and context null.
 */
package com.teldevia.android.google_ad;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.sky.twgpub.PreviewRecord;
import com.teldevia.android.R;
import com.teldevia.android.api.entity.SystemEntity;
import com.teldevia.android.tools.SPman;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

/**
 *
 * 功能:
 *
 * 1.要到了廣告, 就播?
 * 2.要到了廣告, 就自動加時間
 *
 */
public abstract class RewardAD3 extends BroadcastReceiver implements RewardedVideoAdListener
{


    /**
     * True only from onRewarded until the next reward broadcast or load failure; its value is
     * reported to onRewardClosed.
     */
    private boolean rewarded;

    public static final int ACTION_REQUEST_REWARD = 9;
    /**
     * 廣告要求的結果
     * 1: 已載入, 2: 載入失敗
     */
    public int requestRecord;
    /**
     * Set by request and cleared after any load result, so a load that finishes later does not
     * start playback unless another request asked for it.
     */
    boolean playWhenLoaded;

    /**
     * Created by request when playback was asked for. It is dismissed on load, on failure, or by
     * the next request.
     */
    ProgressDialog progressDialog;
    Context context;


    private RewardedVideoAd rewardedVideoAd;


    public RewardAD3( Context context )
    {
        if (!SettingsKt.getUSE_GOOGLE_AD()) return;

        this.context = context;


        // Use an activity context to get the rewarded video instance.
         MobileAds.initialize(context, new OnInitializationCompleteListener() {
             @Override
             public void onInitializationComplete(InitializationStatus initializationStatus) {
                 for (String adapterClass : initializationStatus.getAdapterStatusMap().keySet()) {
                     AdapterStatus status = initializationStatus.getAdapterStatusMap().get(adapterClass);

                     if ( status != null )
                     {
                         String statusStr = "dexter MobileAds init status:" + status.getInitializationState() + ", des=" + status.getDescription();
                     }




                 }
             }
         });



        // This object is the ad listener, so every ad callback below runs on it.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance( context );

        rewardedVideoAd.setRewardedVideoAdListener( this );


    }


    public void destroy()
    {
        MLogKt.log( "RewardAD3", " mRewardedVideoAd.destroy-------------------------------------", 1 );

        // Does nothing when the constructor returned early and no ad exists.
        if ( rewardedVideoAd != null ) rewardedVideoAd.destroy( context );
    }


    @Override
    public void onReceive( Context context, Intent intent )
    {




        if ( intent == null )
        {
            return;
        }



        int action = intent.getIntExtra( "action", 0 );
        String from = intent.getStringExtra( "from" );

        if ( !from.isEmpty() )
        {
            MLogKt.log( "RewardAD3", "check from=" + from, 3 );
        }


        if ( action == ACTION_REQUEST_REWARD )
        {

            // Cleared before the subclass hook runs so that a new ad view starts out unrewarded.
            rewarded = false;

            onRewardRequested();

        }


    }

    @Override
    public void onRewardedVideoAdLoaded()
    {
        requestRecord = 1;


        if ( progressDialog != null && progressDialog.isShowing() )
        {
            progressDialog.dismiss();
        }

        //若要求進行播放, 就reload完直接進入播放
        if ( KBaseActivityKt.isRunning() && playWhenLoaded )
        {
            rewardedVideoAd.show();
        }

        playWhenLoaded = false;

    }

    @Override
    public void onRewardedVideoAdOpened()
    {
    }


    @Override
    public void onRewardedVideoAdLeftApplication()
    {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad( int errorCode )
    {
        // With requestRecord set to 2, every later request returns at once, so this object tries
        // no further loads.
        requestRecord = 2;


        playWhenLoaded = false;


        String failLog = "dexter onRewardedVideoAdFailedToLoad " + errorCode ;

        rewarded = false;

        //若還在dialog時, 取消
        if ( progressDialog != null && progressDialog.isShowing() )
        {
            try
            {
                progressDialog.dismiss();
            }
            catch (Exception e) {}
        }




        // The failure toast appears only when the PREVIEW_SEC_FOR_TEST setting is on.
        if ( SettingsKt.getPREVIEW_SEC_FOR_TEST() )
        {
            Toast.makeText(context, "要求廣告失敗", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onRewardedVideoAdClosed()
    {

        // Reports whether onRewarded ran for this view; closing the ad before the reward gives
        // false.
        onRewardClosed(rewarded);

    }


    @Override
    public void onRewarded( RewardItem reward )
    {

        MLogKt.log( "RewardAD3", "dexter onRewarded! currency: " + reward.getType() + "  amount: " + reward.getAmount(),3 );

        // Set before the parameter lookup, so the close callback reports true even when no time
        // could be added.
        rewarded = true;

        //儲存獎勵時間

        SystemEntity.Paramter parameter = SPman.getParamter( "RewardAD3 onPlayerPrepared" );
        if ( parameter == null )
        {
            return ;
        }


        // Defaults to 60 minutes. An awardtime of "30" gives 30, while an empty or non-numeric
        // value keeps 60.
        int minute = 60;
        if ( !TextUtils.isEmpty( parameter.awardtime ) )
        {
            try
            {
                minute = Integer.parseInt( parameter.awardtime );
            }
            catch (Exception e) {}
        }

        // Adds the minutes to PreviewRecord under the "all" key, then notifies the subclass.
        PreviewRecord.add( "all", minute, "RewardAD3 onGetReward" );

        onRewardGranted();

    }

    @Override
    public void onRewardedVideoStarted()
    {

    }

    @Override
    public void onRewardedVideoCompleted()
    {

    }


    public void pause()
    {
        MLogKt.log( "RewardAD3", " mRewardedVideoAd.pause-------------------------------------", 1 );

        // Forwards the pause to the ad using the stored context; it is skipped when no ad exists.
        if ( rewardedVideoAd != null ) rewardedVideoAd.pause(context);
    }

    public void resume()
    {
        MLogKt.log( "RewardAD3", " mRewardedVideoAd.start-------------------------------------", 1 );

        // Forwards the resume to the ad; it is skipped when no ad exists.
        if ( rewardedVideoAd != null ) rewardedVideoAd.resume(context);
    }



    /**
     *
     * @param andPlay true: 有廣告時進行廣告播放
     */
    public void request( boolean andPlay, String from  )
    {
        if (!SettingsKt.getUSE_GOOGLE_AD()) return;

        String requestLog = "dexter request google ad requestRecord=" + requestRecord + ", andPlay=" + andPlay + ", from=" + from;


        //若廣告載入失敗過
        if ( requestRecord == 2 )
        {
            return;
        }



        // Recorded before the running check below can return, so a load already in flight still
        // plays if an activity is running when it finishes.
        playWhenLoaded = andPlay;


        //若activity已經不在執行, 就不做事
        if ( !KBaseActivityKt.isRunning()  )
        {
            return;
        }




        // Closes any earlier dialog so that at most one is showing.
        if ( progressDialog != null && progressDialog.isShowing() )
        {
            progressDialog.dismiss();
        }

        if ( rewardedVideoAd.isLoaded() && andPlay ) //若廣告已到位且要播放
        {
            // Cleared because the ad is shown now rather than on a later load.
            playWhenLoaded = false;


            if ( KBaseActivityKt.isRunning() ) rewardedVideoAd.show();


        }
        else //要求廣告
        {
            // Without andPlay the ad is only preloaded, with no dialog.
            if ( andPlay )
            {
                //要等廣告準備好然後直接播放
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage( context.getString( R.string.pls_wait ) );
                // Cannot be cancelled, so the dialog stays until the load succeeds or fails.
                progressDialog.setCancelable( false );
                progressDialog.show();
            }

            // The ad_test resource chooses between the test and the live rewarded unit id.
            boolean isTest = context.getResources().getBoolean(R.bool.ad_test);
            rewardedVideoAd.loadAd( context.getString( isTest ? R.string.reward_ad_id_test : R.string.reward_ad_id ),  //場外影片獎勵廣告
                                new AdRequest.Builder().build() );
        }




    }



    /**
     * 收到要求獎勵的廣播時呼叫
     */
    protected abstract void onRewardRequested();

    /**
     * 取得獎勵後呼叫
     */
    protected abstract void onRewardGranted();

    /**
     * callback when the google ad is closed
     * @param rewarded
     */
    protected abstract void onRewardClosed(boolean rewarded);


}
