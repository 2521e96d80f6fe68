/*
 * Dialog shown after a video ends. Its title tells whether the reward period or the preview
 * finished. The left button either just closes the dialog or hands over to onRewardConfirmed, and
 * the right button opens a configured web page. Building the view clears RewardAD2.isRewardDone,
 * so each completed reward affects the title of one dialog only.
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
import com.teldevia.base.BaseDialog;
import com.teldevia.base.KBaseActivity;

/**
 *
 * 自定義廣告影片結束後的選擇dialog
 *
 */
public abstract class RewardDialog_0 extends BaseDialog
{


    boolean showReward;


    KBaseActivity activity;

    /**
     * 自定義廣告影片結束後的選擇dialog
     *
     * @param showReward 是否秀出獎勵按鈕
     *
     */
    public RewardDialog_0(KBaseActivity activity, boolean showReward  )
    {
        super( activity );

        this.activity = activity;
        this.showReward = showReward;

    }


    @Override
    protected void initView()
    {
        setCancelable( true );


        // The title depends on the static flag, which is reset right after. The next dialog
        // therefore shows the preview text unless the flag is set again.
        String title = RewardAD2.isRewardDone ? "影片獎勵結束" : "影片預覽結束";
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText( title );

        RewardAD2.isRewardDone = false;  //重設


        Button btnLeft = findViewById( R.id.btnLeft );
        // With rewards shown, the button keeps the text from the layout.
        if ( !showReward )
        {
            btnLeft.setText( "關閉" );
        }
        btnLeft.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The dialog is dismissed before the reward callback runs.
                dismiss();

                if ( showReward )
                {
                    onRewardConfirmed();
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

                // The parameter lookup is tagged with this class's simple name. A non-empty
                // projurl is opened with Tools; without one, the button only closes the dialog.
                SystemEntity.Paramter paramter = SPman.getParamter( RewardDialog_0.class.getSimpleName() );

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
        return R.layout.dialog_reward_0;
    }

    protected abstract void onRewardConfirmed();
}
