/*
 * ImageView whose height is forced to 0.52 of its width, the same ratio the group adapters use for
 * icon heights; a 300 px width gives 156 px.
 */
package com.drateza.mucore.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class ChannelIcon extends ImageView {

    public ChannelIcon(Context context) {
        super(context);
    }

    public ChannelIcon(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelIcon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //重設圖片寬高
        int h = MeasureSpec.makeMeasureSpec(Math.round(MeasureSpec.getSize(widthMeasureSpec) * 0.52f), MeasureSpec.EXACTLY);

        // The height spec is EXACTLY, so layout height attributes and the parent's height limit
        // are ignored.
        super.onMeasure(widthMeasureSpec, h);
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(h));
    }
}
