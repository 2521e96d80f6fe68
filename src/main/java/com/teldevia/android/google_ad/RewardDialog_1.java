/*
 * A dialog that explains a reward ad. initView reads the title, note and award-time fields to fill
 * the three text views, and uses fallbacks when they are empty. The confirm button closes the
 * dialog and then hands control to the subclass's onConfirm, which is where the ad is actually
 * requested.
 */
package com.teldevia.android.google_ad;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teldevia.android.R;
import com.teldevia.base.BaseDialog;
import com.teldevia.base.KBaseActivity;

/**
 * 觀看獎勵說明dialog: shows the system's award title, note and minutes; confirming asks the caller
 * for the reward ad through onConfirm.
 */
public abstract class RewardDialog_1 extends BaseDialog
{

    /** Set when the user has asked for a reward ad. */
    public static boolean LOADAD = false;

    protected KBaseActivity activity;
    protected String title;
    protected String note;
    protected String awardtime;

    public RewardDialog_1( KBaseActivity activity, String title, String note, String awardtime )
    {
        super( activity );

        this.activity = activity;
        this.title = title;
        this.note = note;
        this.awardtime = awardtime;
    }

    @Override
    protected void initView()
    {
        // The back key closes the dialog without ever reaching onConfirm.
        setCancelable( true );

        TextView tvTitle = findViewById( R.id.tvTitle );
        // A null or empty title falls back to the reward_title string.
        tvTitle.setText( TextUtils.isEmpty( title ) ? activity.getString( R.string.reward_title ) : title );

        TextView tvContent = findViewById( R.id.tvContent );
        // A null note is shown as an empty string.
        tvContent.setText( note == null ? "" : note );

        TextView tvTime = findViewById( R.id.tvTime );
        // With no award time the row is GONE, so it takes no space. Otherwise it is set VISIBLE
        // explicitly and the value is formatted into reward_minutes, e.g. "30" fills that string's
        // placeholder with 30.
        if ( TextUtils.isEmpty( awardtime ) )
        {
            tvTime.setVisibility( View.GONE );
        }
        else
        {
            tvTime.setVisibility( View.VISIBLE );
            tvTime.setText( activity.getString( R.string.reward_minutes, awardtime ) );
        }

        Button btnConfirm = findViewById( R.id.btnConfirm );
        btnConfirm.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Dismissing first means the dialog is already gone when the subclass starts
                // loading the ad.
                dismiss();
                onConfirm();
            }
        } );
    }

    @Override
    protected int getLayoutRes()
    {
        return R.layout.dialog_reward_1;
    }

    protected abstract void onConfirm();
}
