/*
 * ImageView kept at 16:9. onMeasure sets its height to width × 9 / 16, rounded, so a 720 px width
 * gives 405 px, ignoring the incoming height spec.
 */
package com.drateza.mucore.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class ImageWidth extends ImageView {
    public ImageWidth(Context context) {
        super(context);
    }

    public ImageWidth(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageWidth(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //重設圖片寬高
        int h = MeasureSpec.makeMeasureSpec(Math.round(MeasureSpec.getSize(widthMeasureSpec) / 16f * 9), MeasureSpec.EXACTLY);

        // super measures with the derived height, then the final size is set from the two spec
        // sizes.
        super.onMeasure(widthMeasureSpec, h);
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(h));
    }
}
