/*
 * A TextView whose height is measured under the same constraint as its width.
 */
package com.teldevia.android.obj;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * 一個正方形的TextView，高度跟隨寬度
 */
public class SquareText extends TextView {

    public SquareText(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec gives the height the width's size and mode.
        // With an exact width the view is square. With wrap_content the width only caps the
        // height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public SquareText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
