/*
 * Subclasses the Facebook LoginButton with three constructors that only pass through to the
 * parent. After the parent measures, onMeasure forces the view to a fixed 500 by 110 pixels,
 * whatever the layout asked for.
 */
package com.teldevia.android.login;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.login.widget.LoginButton;

public class FbLoginButton extends LoginButton {


    public FbLoginButton(Context context) {
        super(context);
    }

    public FbLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FbLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(500, 110);
    }
}
