/*
 * Shows a dialog with play and reset buttons that closes itself five seconds after each show
 * unless something closes it first. Subclasses supply play, onReset and onDismissed. Each button
 * runs its hook and then dismisses. Every dismissal, whether by button, by timer or any other way,
 * reaches onDismissed through the listener set in initView.
 */
package com.teldevia.android.video;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.teldevia.android.R;
import com.teldevia.base.BaseDialog;

public abstract class VodPlayDialog extends BaseDialog {
    // Binds to the looper of the thread that builds the dialog, as Dialog's own handler does.
    final Handler handler = new Handler();

    public VodPlayDialog(Context context) {
        super(context,true);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_vod_play;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
                // Dismissing after play also fires onDismissed, so a subclass sees play and then
                // onDismissed, in that order.
                dismiss();
            }
        });

        findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReset();
                dismiss();
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismissed();
            }
        });
    }

    @Override
    public void show() {
        super.show();

        // An earlier show's timer is dropped, so it cannot close this show early.
        handler.removeCallbacksAndMessages(null);
        // The timer checks isShowing, so a dialog that a button has already closed is not
        // dismissed a second time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isShowing()) dismiss();
            }
        },5000);
    }

    protected abstract void play();
    protected abstract void onReset();
    protected abstract void onDismissed();
}
