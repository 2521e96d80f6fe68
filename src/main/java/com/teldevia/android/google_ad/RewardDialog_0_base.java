/*
 * Holds the activity, the showReward flag and the listener shared by reward dialogs, and leaves
 * view setup and the layout to subclasses such as RewardDialog_0_1.
 */
package com.teldevia.android.google_ad;

import com.teldevia.base.BaseDialog;
import com.teldevia.base.KBaseActivity;

public abstract class RewardDialog_0_base extends BaseDialog
{


    protected boolean showReward;
    protected KBaseActivity activity;
    protected RewardDialog_0_Listener listener;

    /**
     * 自定義廣告影片結束後的選擇dialog
     *  @param showReward 是否秀出獎勵按鈕
     *
     */
    public RewardDialog_0_base(KBaseActivity activity, boolean showReward, RewardDialog_0_Listener listener )
    {
        super( activity );

        this.activity = activity;
        // Decides whether the left button offers the reward or only closes the dialog.
        this.showReward = showReward;

        // Stored as given; RewardDialog_0_1 calls toReward on it from its reward button.
        this.listener = listener;

    }




}
