/*
 * Base for transparent dialogs with no title. The cancelable flag covers both the back key and
 * outside touches, and show() calls onDialogShown right after displaying.
 */
package com.drateza.mucore;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import androidx.annotation.NonNull;

public abstract class baseDialog extends Dialog {
    public baseDialog(@NonNull Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // getLayoutId runs inside the constructor, before subclass fields are assigned, so it must
        // not depend on them.
        setContentView(getLayoutId());
    }

    protected abstract int getLayoutId();
    protected abstract void onDialogShown();

    @Override
    public void show() {
        super.show();
        onDialogShown();
    }
}
