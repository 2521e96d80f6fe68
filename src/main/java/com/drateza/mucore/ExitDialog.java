package com.drateza.mucore;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Asks whether to leave the page. OK dismisses the dialog and calls toExit, which the page
 * supplies; cancel, back or a touch outside only dismiss it.
 */
public abstract class ExitDialog extends baseDialog {
    public ExitDialog(@NonNull Context context) {
        super(context, true);
    }

    public abstract void toExit();

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_exit;
    }

    @Override
    protected void onDialogShown() {
        findViewById(R.id.exit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.exit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                toExit();
            }
        });
    }
}
