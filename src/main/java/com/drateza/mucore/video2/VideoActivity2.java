/*
 * Full-screen activity that keeps the screen on and builds its UI from a UiMgr2, which is fed the
 * "group" extra of the launching intent. The back key first goes to UiMgr2; if it does not handle
 * it, a dialog asks before leaving. A new intent recreates the activity, and pausing stops every
 * player.
 */
package com.drateza.mucore.video2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.drateza.mucore.R;
import com.drateza.mucore.api.KMuGroup;
import com.drateza.mucore.mu_baseActivity;

public class VideoActivity2 extends mu_baseActivity {
    final String tag = VideoActivity2.class.getSimpleName();
    UiMgr2 uiMgr;

    private void initUi() {
        KMuGroup group = (KMuGroup)getIntent().getSerializableExtra("group");
        uiMgr = new UiMgr2(this);
        setContentView(uiMgr);
        uiMgr.init(group, this);
    }

    @Override
    public void onBackPressed() {
        // A true result means UiMgr2 handled the press, so no exit dialog is shown.
        if (uiMgr.backFullscreen()) {
            return;
        }

        new AlertDialog.Builder(this)
                .setMessage(R.string.exit_page)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Calling the superclass directly runs the default back behaviour. Calling
                        // this override instead would just show the dialog again.
                        VideoActivity2.super.onBackPressed();
                    }
                }).create().show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initUi();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is stored before recreate() so that initUi reads the new group extra.
        setIntent(intent);
        recreate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (uiMgr != null) {
            uiMgr.stopAll();
        }
    }
}
