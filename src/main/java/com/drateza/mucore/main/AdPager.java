/*
 * ViewPager kept at a 16:9 shape. onMeasure makes its height exactly width × 9 / 16, whatever
 * height the parent offered: a 1080 px width gives 607.5, rounded to 608 px.
 */
package com.drateza.mucore.main;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class AdPager extends ViewPager {
    public AdPager(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 重設圖片寬高
        int h = MeasureSpec.makeMeasureSpec(Math.round(MeasureSpec.getSize(widthMeasureSpec) / 16f * 9), MeasureSpec.EXACTLY);

        // Pages are measured against the derived exact height before the pager's own size is fixed
        // to match.
        super.onMeasure(widthMeasureSpec, h);
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(h));
    }

    public AdPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
