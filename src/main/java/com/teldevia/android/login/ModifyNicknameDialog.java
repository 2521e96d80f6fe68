/*
 * Dialog for editing a nickname: it shows the current name, or "訪客" when empty, and passes the
 * trimmed entered text to the subclass's submitNickname before closing.
 */
package com.teldevia.android.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teldevia.android.R;
import com.teldevia.base.BaseDialog;

public abstract class ModifyNicknameDialog extends BaseDialog {
    String nickname;
    public ModifyNicknameDialog(Context c, String nickname) {
        super(c, false);
        this.nickname = nickname;
    }

    /**
     * Called only with non-empty trimmed text, after which the dialog is dismissed.
     */
    protected abstract void submitNickname(String nickname);

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_modify_nickname;
    }

    @Override
    protected void initView() {
        setCanceledOnTouchOutside(true);

        TextView txtNickname = findViewById(R.id.nickname);
        // The fallback applies only to this dialog's displayed text.
        if (TextUtils.isEmpty(nickname))
            nickname = "訪客";
        txtNickname.setText(nickname);

        findViewById(R.id.btnCancel).setOnClickListener( l -> {
            dismiss();
        });
        findViewById(R.id.btnSubmit).setOnClickListener( l -> {
            EditText etNickname = findViewById(R.id.n_nickname);
            // Whitespace-only input, such as "  ", trims to empty; the field is cleared and the
            // dialog stays open.
            String nickname = etNickname.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                etNickname.setText("");
                return;
            }

            submitNickname(nickname);
            dismiss();
        });
    }

}
