/*
 * Screen for requesting a forgotten password by phone number and e-mail. initView shows the stored
 * account from BaseLogin.checkLogined or hides the account row, binds the views and validates the
 * input when send is pressed. Only valid input reaches getPassword, which builds the
 * ForgotpwdBundle URL and runs an Http request for a StatusEntity. A status of "1" opens a
 * non-cancelable dialog whose button goes back; "0", an empty reply or a request error shows the
 * wrong-input view.
 */
package com.teldevia.android.login;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teldevia.android.R;
import com.teldevia.android.api.Api;
import com.teldevia.android.api.bundle.ForgotpwdBundle;
import com.teldevia.android.api.entity.StatusEntity;
import com.teldevia.android.api.http.Http;
import com.teldevia.android.tools.Tools;
import com.teldevia.base.BaseFragment;
import com.teldevia.base.KBaseActivityKt;

import java.util.List;

public class ForgotPasswordFragment extends BaseFragment {

    Button sendButton;
    EditText phoneInput;
    EditText emailInput;
    TextView wrongView;
    ContentValues loginValues;
    final String logTag=ForgotPasswordFragment.class.getSimpleName();

    public static ForgotPasswordFragment getInstance() {

        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        return fragment;
    }

    /**
     * Full request URL, rebuilt on each getPassword call from the host plus the bundle's path.
     */
    String url;
    public void getPassword() {

        ForgotpwdBundle bundle = new ForgotpwdBundle();
        bundle.phone = phoneInput.getText().toString();
        bundle.mail = emailInput.getText().toString();
        // The host comes from Api.getHost for this context, and the bundle supplies the path built
        // from the phone and mail values.
        url = Api.getHost(getContext()) + bundle.getUrl();

        Http<StatusEntity> http=new Http<StatusEntity>(getContext(),url,StatusEntity.class) {
            @Override
            public void onError(String url, String error) {
                wrongView.setVisibility(View.VISIBLE);
            }
            @Override
            public void get(StatusEntity statusEntity) {
                // Both inputs are cleared on every reply, before the status is checked, so a
                // failed status also leaves them empty.
                phoneInput.setText("");
                emailInput.setText("");

                List<StatusEntity.Data> datas = statusEntity.data;
                // Missing or empty data is sent to onError, which shows the wrong-input view; the
                // null URL and the short text only label the case.
                if (datas == null || datas.size() == 0) {
                    onError(null, "get 0");
                    return;
                }
                String status = statusEntity.data.get(0).status;
                if (TextUtils.isEmpty(status)) {
                    onError(null, "get 1");
                    return;
                }
                // Status values other than "0" and "1" change nothing on screen.
                if (status.equals("0"))
                    wrongView.setVisibility(View.VISIBLE);

                if (status.equals("1")) {
                    wrongView.setVisibility(View.INVISIBLE);
                    // When KBaseActivityKt.isRunning() returns false, the dialog is not built at
                    // all.
                    if(!KBaseActivityKt.isRunning())return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPasswordFragment.this.getContext());
                    builder.setCancelable(false)
                            .setMessage("您的密碼已以Email方式寄出，請查看！");
                    builder.setPositiveButton(getString(R.string.know), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The screen is left only after the user acknowledges the message.
                            getActivity().onBackPressed();

                        }
                    }).show();

                }
            }
        };
        http.exec();

    }

    @Override
    public void initView(View parent) {
        BaseLogin loginAssistant=new BaseLogin(getContext());
        loginValues=loginAssistant.checkLogined(logTag);
        // A null result from checkLogined means no login at all, so the account row is hidden.
        if(loginValues==null)
        parent.findViewById(R.id.layout_account).setVisibility(View.GONE);
        else {

            String account = loginValues.getAsString("account");
            // An empty account, or one equal to the default_account string, is also hidden rather
            // than shown.
            if (!TextUtils.isEmpty(account)&&!account.equals(getString(R.string.default_account)))
                ((TextView)parent.findViewById(R.id.tvAccount)).setText(account);
            else
                parent.findViewById(R.id.layout_account).setVisibility(View.GONE);
        }
        sendButton = (Button) parent.findViewById(R.id.btnSend);
        wrongView = (TextView) parent.findViewById(R.id.wrong);
        phoneInput = (EditText) parent.findViewById(R.id.etPhone);
        emailInput = (EditText) parent.findViewById(R.id.etEmail);

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure with a toast: phone present,
                // exactly 10 characters, starting with "09", e-mail present, then
                // Tools.matchesEmail. For example, 0912345678 passes all phone checks, while
                // 912345678 fails the length check.
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    KBaseActivityKt.toast(getContext(), "請填入手機號碼");
                    return;
                }
                if (phoneInput.getText().toString().length() != 10) {
                    KBaseActivityKt.toast(getContext(), "手機號碼格式錯誤");
                    return;
                }
                // substring(0, 2) cannot throw here because the previous check guarantees 10
                // characters.
                if (!phoneInput.getText().toString().substring(0, 2).equals("09")) {
                    KBaseActivityKt.toast(getContext(), "手機號碼格式錯誤");
                    return;
                }
                if (TextUtils.isEmpty(emailInput.getText())) {
                    KBaseActivityKt.toast(getContext(), "請填入E-mail");
                    return;
                }
                if (!Tools.matchesEmail(emailInput.getText().toString())) {
                    KBaseActivityKt.toast(getContext(), "E-mail格式錯誤");
                    return;
                }
                // The request is sent only after every check above has passed.
                getPassword();
            }

        });

    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_forgot_password;
    }


}
