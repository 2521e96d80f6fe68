/*
 * Dialog with no behaviour of its own: it gives baseDialog layout id 0 and does nothing when
 * shown.
 */
package com.drateza.mucore;

import android.content.Context;

import androidx.annotation.NonNull;

public class InfoDialog extends baseDialog {
    public InfoDialog(@NonNull Context context, boolean cancelable) {
        super(context, cancelable);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onDialogShown() {

    }
}
