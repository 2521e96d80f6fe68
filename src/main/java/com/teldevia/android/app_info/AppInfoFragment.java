/*
 * Shows the app version screen and, when SettingsKt.getIN_DEV_MOD() is true, a control for
 * switching the server host; it also offers a hidden gesture that clears the account. initView
 * wires the back button and version text once. onResume rebinds on each resume: it labels the
 * current host from Api.IS_HOST_TEST, and a confirmed switch flips the host, sets the refresh
 * flag, clears the stored parameter and restarts InitActivity after 500 ms. If a stored login has
 * an account that is neither empty nor the default one, a second long press on the logo clears the
 * login and restarts after one second.
 */
package com.teldevia.android.app_info;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teldevia.android.KConsKt;
import com.teldevia.android.R;
import com.teldevia.android.api.Api;
import com.teldevia.android.launch.InitActivity;
import com.teldevia.android.tools.SPman;
import com.teldevia.android.tools.Tools;
import com.teldevia.base.BaseFragment;
import com.teldevia.base.KBaseActivity;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.SettingsKt;

public class AppInfoFragment extends BaseFragment {

    @Override
    public void initView(View view) {
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Only the logo layout is hidden; INVISIBLE keeps its space in the layout.
        view.findViewById(R.id.layout_logo).setVisibility(View.INVISIBLE);
        TextView tvVer = view.findViewById(R.id.tvVer);
        tvVer.setText(Tools.getVersionName(getContext()));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_system_info;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((KBaseActivity) getActivity()).hideActionbar();
        View view = getView();

        if (SettingsKt.getIN_DEV_MOD()) {
            ((TextView) view.findViewById(R.id.tvHost)).setText(Api.IS_HOST_TEST ? "測試區" : "正式區");
            view.findViewById(R.id.btnSwitch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!KBaseActivityKt.isRunning()) return;

                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    dialog.setCancelable(true);
                    // The prompt names the opposite of the current host, which is the one being
                    // switched to.
                    dialog.setMessage("切換連線主機至 [" + (Api.IS_HOST_TEST ? "正式" : "測試") + "區] ?");
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Order matters: the host switches first, then the refresh flag is set
                            // and the stored parameter cleared, all before InitActivity starts.
                            SPman.switchHost();
                            KConsKt.setFLAG_REFRESH(true);
                            SPman.setParamter(null);
                            dialog.dismiss();
                            // The dialog is dismissed first; 500 ms later InitActivity starts and
                            // this activity finishes.
                            KBaseActivityKt.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(getActivity(), InitActivity.class));
                                    getActivity().finish();
                                }
                            }, 500);
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            view.findViewById(R.id.dev_mod).setVisibility(View.GONE);
        }

        // Reset on every resume, so a single long press made before leaving the screen does not
        // count toward the gesture.
        clickCount = 0;
        ContentValues cv = SPman.getLogin();
        if (cv != null) {
            String account = cv.getAsString("account");
            // The gesture is attached only for a real account: an empty account or one equal to
            // R.string.default_account gets no listener.
            if (!TextUtils.isEmpty(account) && !account.equals(getString(R.string.default_account))) {
                view.findViewById(R.id.logo).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        clickCount++;
                        // The first long press raises clickCount from 0 to 1 and only shows the
                        // app name. The second raises it to 2, resets it to 0 and clears the
                        // login.
                        if (clickCount < 2) {
                            KBaseActivityKt.toast(getContext(), R.string.app_name);
                            return true;
                        }
                        clickCount = 0;
                        // The restart is scheduled only when clearLogin returns true; otherwise
                        // the gesture has no visible effect.
                        if (SPman.clearLogin()) {
                            KBaseActivityKt.toast(getContext(), "已清除帳號，請稍候");
                            KBaseActivityKt.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    restart();
                                }
                            }, 1000);
                        }
                        return true;
                    }
                });
            }
        }
    }

    int clickCount;

    /**
     * Unlike the host switch, this restart leaves the stored parameter untouched; it sets the
     * refresh flag and replaces this activity with InitActivity.
     */
    void restart() {
        KConsKt.setFLAG_REFRESH(true);
        Intent i = new Intent(getActivity(), InitActivity.class);
        getActivity().startActivity(i);
        getActivity().finish();
    }
}
