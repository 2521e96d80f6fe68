/*
 * show builds the options view in code and opens a dialog that back or a tap outside cannot close,
 * so only Save dismisses it. The values are read from the widgets when Save is clicked and then
 * passed on; nothing is stored here. The subclass decides what to do with the bundle.
 */
package com.teldevia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Start-up options of debug builds. Saving hands onSettingsSaved a bundle with
 * "systemapi" (boolean: show the raw system data), "stream" (int: 0 as the server says, 1 P2P on,
 * 2 P2P off) and "core" (boolean: start the P2P core).
 */
public abstract class DebugInitDialog {
    public static final String KEY_SYSTEM_API = "systemapi";
    public static final String KEY_STREAM = "stream";
    public static final String KEY_CORE = "core";
    private final Activity activity;

    public DebugInitDialog(Activity activity) {
        this.activity = activity;
    }

    protected abstract void onSettingsSaved(Bundle bundle);

    public void show() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = activity.getResources().getDimensionPixelOffset(R.dimen.m16);
        layout.setPadding(pad, pad, pad, pad);

        final CheckBox systemApi = new CheckBox(activity);
        systemApi.setText(R.string.debug_system_api);
        layout.addView(systemApi);

        // The core option starts checked while the system-data option starts unchecked, so saving
        // without any change gives core true and systemapi false.
        final CheckBox core = new CheckBox(activity);
        core.setText(R.string.debug_core);
        core.setChecked(true);
        layout.addView(core);

        final RadioGroup stream = new RadioGroup(activity);
        String[] streams = activity.getResources().getStringArray(R.array.debug_stream);
        for (int i = 0; i < streams.length; i++) {
            RadioButton rb = new RadioButton(activity);
            // Button ids start at 1, and the saved stream value is the id minus one, so the
            // position in R.array.debug_stream becomes the stream code.
            rb.setId(i + 1);
            rb.setText(streams[i]);
            stream.addView(rb);
        }
        // Preselects the first button, so a stream value is always chosen and defaults to 0.
        stream.check(1);
        layout.addView(stream);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.debug_init_title)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(R.string.debug_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(KEY_SYSTEM_API, systemApi.isChecked());
                        // For example, the third button has id 3 and saves stream 2.
                        bundle.putInt(KEY_STREAM, stream.getCheckedRadioButtonId() - 1);
                        bundle.putBoolean(KEY_CORE, core.isChecked());
                        onSettingsSaved(bundle);
                    }
                })
                .show();
    }
}
