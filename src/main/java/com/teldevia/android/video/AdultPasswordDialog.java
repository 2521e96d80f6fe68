package com.teldevia.android.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.teldevia.android.R;
import com.teldevia.android.tools.SPman;
import com.teldevia.base.BaseDialog;
import com.teldevia.base.SettingsKt;

/**
 * Asks for the password before locked (adult) channels: the password of the stored login. A match
 * closes the dialog, stops asking again (SettingsKt.PwdAgain, set back to true after a long pause
 * or a refresh) and calls pass(); anything else calls failed().
 */
public abstract class AdultPasswordDialog extends BaseDialog {

    public AdultPasswordDialog(Context context) {
        super(context);
    }

    public abstract void pass();

    public abstract void failed();

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_adult_password;
    }

    @Override
    protected void initView() {
        final EditText etPassword = findViewById(R.id.etPassword);
        etPassword.setText("");
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check(etPassword.getText().toString())) {
                    SettingsKt.setPwdAgain(false);
                    dismiss();
                    pass();
                } else {
                    failed();
                }
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The stored password is the one the login answer returned; digits-only passwords travel
     * Base64-encoded (as LoginApi sends them), so that form is accepted too.
     */
    static boolean check(String input) {
        String password = SPman.getLogin().getAsString("password");
        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(password)) {
            return false;
        }
        if (input.equals(password)) {
            return true;
        }
        return input.matches("[0-9]*")
                && Base64.encodeToString(input.getBytes(), Base64.NO_WRAP).equals(password);
    }
}
