/*
 * Lets a logged-in user change their password. initView shows the current account, Cancel goes
 * back, and Submit runs submitPasswordChange. That method checks the three input fields locally
 * and compares the original password with the one stored by SPman. It then sends a
 * ModifyPasswordBundle through an anonymous Http subclass. On a success status it rewrites the
 * stored login with the new password Base64-encoded, so a later change compares against the new
 * value, and then leaves the screen after a short delay.
 */
package com.teldevia.android.login;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teldevia.android.R;
import com.teldevia.android.api.Api;
import com.teldevia.android.api.bundle.ModifyPasswordBundle;
import com.teldevia.android.api.entity.StatusEntity;
import com.teldevia.android.api.http.Http;
import com.teldevia.android.tools.SPman;
import com.teldevia.android.tools.Tools;
import com.teldevia.base.BaseFragment;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.MLogKt;

public class ModifyPasswordFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Login record from BaseLogin.checkLogined, read only in initView; null means no login, and
     * then the account row is hidden.
     */
    ContentValues loginValues;
    @Override
    public int getLayoutRes() {
        return R.layout.fragment_modify_password;
    }

    public static ModifyPasswordFragment getInstance() {
        ModifyPasswordFragment fragment = new ModifyPasswordFragment();
        return fragment;
    }

    @Override
    public void initView(View view) {
        loginValues = new BaseLogin(getContext()).checkLogined(ModifyPasswordFragment.class.getSimpleName());
        if (loginValues == null) {
            view.findViewById(R.id.layout_account).setVisibility(View.GONE);
        }
        else {
            String account = loginValues.getAsString("account");
            // An empty account or the default placeholder account is treated like no login, so the
            // row stays hidden rather than showing the placeholder.
            if (TextUtils.isEmpty(account) || account.equals(getString(R.string.default_account))) {

                view.findViewById(R.id.layout_account).setVisibility(View.GONE);
            } else {
                TextView tvAccount = (TextView) view.findViewById(R.id.tvAccount);
                tvAccount.setText(account);
            }
        }

        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is closed for both buttons before the screen is left or a toast is shown.
        Tools.hideKeyboard(getContext(), v);
        switch (v.getId()) {
            case R.id.btnCancel:
                 getActivity().onBackPressed();
                 break;
            case R.id.btnSubmit:
                 submitPasswordChange();
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast, so no request is
     * sent unless every check passes; the repeated-character check comes before the match check.
     */
    private void submitPasswordChange() {
        View view = getView();
        EditText etOrigin = (EditText) view.findViewById(R.id.etOrigin);
        final String newOrigin = etOrigin.getText().toString();
        if (TextUtils.isEmpty(newOrigin)) {
            KBaseActivityKt.toast(getContext(), etOrigin.getHint().toString());
            return;
        }

        EditText et0 = (EditText) view.findViewById(R.id.etNew0);
        final String newPassword = et0.getText().toString();
        if (TextUtils.isEmpty(newPassword)) {
            KBaseActivityKt.toast(getContext(), et0.getHint().toString());
            return;
        }

        EditText et1 = (EditText) view.findViewById(R.id.etNew1);
        final String newPassword1 = et1.getText().toString();
        if (TextUtils.isEmpty(newPassword1)) {
            KBaseActivityKt.toast(getContext(), et1.getHint().toString());
            return;
        }

        // Both new fields need at least four characters; for example "123" is rejected here even
        // if both entries match.
        if (newPassword.length() < 4 || newPassword1.length() < 4) {
            KBaseActivityKt.toast(getContext(), R.string.input_password_hint_limit);
            return;
        }

        //check whether all characters are the same
        boolean isDigitSame = true;
        // Each character from index 1 on is compared with the one before it; "1111" never breaks
        // and stays flagged, while "1121" breaks at index 2 and passes. The length check above
        // guarantees at least four characters here.
        for (int n = 0; n < newPassword.length(); n ++) {
            if (n == 0) continue;
            String chr0 = newPassword.substring(n, n + 1);
            String chr1 = newPassword.substring(n - 1, n);
            if (!chr0.equals(chr1)) {
                isDigitSame = false;
                break;
            }
        }
        if (isDigitSame) {
            KBaseActivityKt.toast(getContext(), "密碼不可為重覆數字");
            return;
        }

        if (!newPassword.equals(newPassword1)) {
            KBaseActivityKt.toast(getContext(), "新密碼必需相同");
            return;
        }
        // The stored login must hold both an account and a password, because the original password
        // is checked locally against it before any request.
        ContentValues values = SPman.getLogin();
        final String account = values.getAsString("account");
        String password = values.getAsString("password");
        if (TextUtils.isEmpty(account)) {
            KBaseActivityKt.toast(getContext(), "無登入帳號");
            return;
        }
        else if (TextUtils.isEmpty(password)) {
            KBaseActivityKt.toast(getContext(), "無密碼比對");
            return;
        }
        else {
            String base64DecodePassword;
            // A stored password made only of digits is used as plain text; anything else is
            // Base64-decoded with the platform default charset, matching how the success path
            // below stores it.
            if (password.matches("[0-9]*") == true) base64DecodePassword = password;
            else base64DecodePassword = new String(Base64.decode(password, Base64.DEFAULT));
            if (!base64DecodePassword.equals(newOrigin)) {
                KBaseActivityKt.toast(getContext(), "您輸入的資料與註冊資料有誤");
                MLogKt.logw(ModifyPasswordFragment.class.getSimpleName(), "password mismatch");
                return;
            }
        }

        // Only the account and the new password are placed in the bundle; the original password
        // was checked locally above and is not put into it.
        final ModifyPasswordBundle bundle = new ModifyPasswordBundle();
        bundle.account  = account;
        bundle.password = newPassword;

        final String url = Api.getHost(getContext()) + bundle.getUrl();
        MLogKt.logi(ModifyPasswordFragment.class.getSimpleName(), "request modify password: " + url);
        new Http<StatusEntity>(getContext(), url, StatusEntity.class, ModifyPasswordFragment.class.getSimpleName()) {
            @Override
            public void onError(String error, String tag) {
                if (!TextUtils.isEmpty(error)) KBaseActivityKt.toast(ModifyPasswordFragment.this.getContext(), error);
            }

            @Override
            public void get(StatusEntity entity) {
                if (entity == null) {
                    onError("發生錯誤", "get");
                    return;
                }
                MLogKt.logv(ModifyPasswordFragment.class.getSimpleName(), "modify password response: " + new Gson().toJson(entity));
                // A non-empty errorMessage wins over any data; otherwise only the first data
                // item's status decides, with "1" meaning success, and an empty or null list falls
                // through to the generic error.
                if (!TextUtils.isEmpty(entity.errorMessage)) onError(entity.errorMessage, "get");
                else if (entity.data != null && entity.data.size() != 0) {
                    boolean isSuccess = entity.data.get(0).status.equals("1");
                    KBaseActivityKt.toast(ModifyPasswordFragment.this.getContext(), "變更密碼" + (isSuccess ? "成功" : "失敗"));
                    if (isSuccess) {
                        ContentValues values  = SPman.getLogin();
                        final String nickname = values.getAsString("nickname");
                        final String isqrcode = values.getAsString("isqrcode");
                        // Nickname and isqrcode are copied from the current login so the rewrite
                        // keeps them; DEFAULT is zero, so only NO_WRAP takes effect and the
                        // encoded password has no line breaks.
                        SPman.setLogin(bundle.account,
                                Base64.encodeToString(bundle.password.getBytes(),
                                        Base64.NO_WRAP | Base64.DEFAULT), -1, -1, nickname, isqrcode);
                        // After 300 ms the screen is closed; isAdded guards against the fragment
                        // having been detached during the delay, when getActivity would be null.
                        KBaseActivityKt.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) ModifyPasswordFragment.this.getActivity().onBackPressed();
                            }
                        }, 300);
                    }
                }
                else onError("發生錯誤", "get");
            }
        }.exec();
    }
}
