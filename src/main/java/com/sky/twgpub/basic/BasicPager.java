/*
 * ViewPager whose swiping is off until setPagingEnabled(true) is called. While it is off, both
 * touch handlers return false, so drags are neither taken from children nor turned into page
 * changes.
 */
package com.sky.twgpub.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class BasicPager extends ViewPager
{

    public BasicPager(@NonNull Context context) {
        super(context);
    }

    public BasicPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // 是否允许滑动
    private boolean pagingEnabled;

    public void setPagingEnabled(boolean enable) {
        this.pagingEnabled = enable;
    }

    // pagingEnabled 为 false 时禁用ViewPager的左右滚动事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: while disabled, the superclass never sees the event at all.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
