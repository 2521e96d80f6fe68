/*
 * Shows a non-cancelable alert with one button that calls onDialogClick; callers subclass it and
 * override that method, as the fragments do to go back.
 */
package com.teldevia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.teldevia.android.R;
import com.teldevia.base.KBaseActivityKt;

public class ShowDialog {

    public ShowDialog(Activity act, String msg) {
        // When isRunning is false no dialog is built, so onDialogClick never runs.
        if(!KBaseActivityKt.isRunning()) return;

        AlertDialog.Builder overdueAlter = new AlertDialog.Builder(act);
        overdueAlter.setCancelable(false);
        overdueAlter.setMessage(msg);
        overdueAlter.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogClick();
            }
        });
        overdueAlter.show();
    }

    /**
     * No-op by default; called when the button is pressed.
     */
    public void onDialogClick() {

    }
}
