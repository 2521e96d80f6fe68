/*
 * Receives broadcasts that carry an int "action" extra. Only action 9, ACTION_REQUEST_REWARD,
 * calls the subclass hook onRewardRequested; other actions are ignored, and the "from" extra is
 * only logged.
 */
package com.teldevia.android.google_ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teldevia.base.MLogKt;

public abstract class RewardAD2 extends BroadcastReceiver
{

    /**
     * Static flag that RewardDialog_0 and RewardDialog_0_1 read to pick their title and then reset
     * to false.
     */
    public static boolean isRewardDone = false;

    public static int REWARD_TIME_MINUTE = 30;  //要看的廣告時間 (分鐘)

    public static final int ACTION_REQUEST_REWARD = 9;

    public static final int ACTION_LOAD_AD_ONLY = 20;

    public RewardAD2( Context context )
    {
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
            MLogKt.log( "RewardAD2", "check from=" + from, 3 );
        }


        // The "action" extra defaults to 0 when absent, which matches neither action constant.
        if ( action == ACTION_REQUEST_REWARD )
        {

            onRewardRequested();

        }


    }


    protected abstract void onRewardRequested();




}
