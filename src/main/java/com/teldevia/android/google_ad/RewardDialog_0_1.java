/*
 * Same dialog as RewardDialog_0, built on RewardDialog_0_base, so the reward action goes to the
 * RewardDialog_0_Listener passed to the constructor instead of an abstract method. It also reads
 * and clears RewardAD2.isRewardDone for its title. Its right button opens the configured project
 * page when one is set.
 */
package com.teldevia.android.google_ad;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teldevia.android.tools.Tools;
import com.teldevia.android.R;
import com.teldevia.android.api.entity.SystemEntity;
import com.teldevia.android.tools.SPman;
import com.teldevia.base.KBaseActivity;

public class RewardDialog_0_1 extends RewardDialog_0_base
{


    /**
     * 自定義廣告影片結束後的選擇dialog
     */
    public RewardDialog_0_1( KBaseActivity activity, boolean showReward, RewardDialog_0_Listener listener )
    {
        super( activity, showReward, listener );
    }


    @Override
    protected void initView()
    {
        setCancelable( true );


        String title = RewardAD2.isRewardDone ? "影片獎勵結束" : "影片預覽結束";
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText( title );

        // Cleared as soon as the view is built, so a later dialog falls back to the preview title.
        RewardAD2.isRewardDone = false;  //重設


        Button btnLeft = findViewById( R.id.btnLeft );
        if ( !showReward )
        {
            btnLeft.setText( "關閉" );
        }
        btnLeft.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                dismiss();

                if ( showReward )
                {
                    // Runs only when showReward is true, after the dialog has been dismissed.
                    listener.toReward();
                }

            }
        } );


        Button btnRight = findViewById( R.id.btnRight );
        btnRight.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                dismiss();

                // Here the tag passed to the parameter lookup is this subclass's simple name.
                SystemEntity.Paramter paramter = SPman.getParamter( RewardDialog_0_1.class.getSimpleName() );

                //若有設定網頁
                if (  paramter != null && !TextUtils.isEmpty( paramter.projurl ) )
                {


                    new Tools().openUrlPage( activity, paramter.projurl );

                }

            }
        } );
    }

    @Override
    protected int getLayoutRes()
    {
        // Uses the same layout as RewardDialog_0, so both depend on the same view ids.
        return R.layout.dialog_reward_0;
    }
}
