/*
 * Horizontal, centred button whose children are rebuilt on each call: setLogin shows a user icon
 * and the account name, and setLogout shows only the member-login label.
 */
package com.teldevia.android.navigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.teldevia.android.R;
import com.teldevia.android.obj.KSquareImageHeight;

public class NavLoginButton extends LinearLayout {
    public NavLoginButton(Context context) {
        super(context);
        init();
    }

    private int getDimensionOffset(int res) {
        return getResources().getDimensionPixelOffset(res);
    }

    /**
     * Every constructor runs this, so the button looks the same whether it is built in code or
     * inflated from XML.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.bg_button);
        setGravity(Gravity.CENTER);
    }

    public void setLogin(String account) {
        // Children are removed first, so switching between states or calling this twice never
        // stacks views.
        this.removeAllViews();
        KSquareImageHeight icon = new KSquareImageHeight(getContext());
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Margins on top, right and bottom but not left, so the icon sits at the start edge and is
        // spaced from the text.
        params.setMargins(0, getDimensionOffset(R.dimen.m8), getDimensionOffset(R.dimen.m8), getDimensionOffset(R.dimen.m8));
        icon.setLayoutParams(params);
        icon.setImageResource(R.drawable.icon_user_white);
        this.addView(icon);

        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tv.setTextColor(Color.WHITE);
        tv.setText(account);
        this.addView(tv);
    }

    public void setLogout() {
        this.removeAllViews();
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.WHITE);
        tv.setText(R.string.member_login);
        tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.addView(tv);
    }

    public NavLoginButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavLoginButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
