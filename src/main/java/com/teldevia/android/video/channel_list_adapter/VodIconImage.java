/*
 * An ImageView whose width follows its measured height times ratio, with a default ratio of 1.92.
 */
package com.teldevia.android.video.channel_list_adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class VodIconImage extends ImageView {
    private float ratio = 1.92f;

    public VodIconImage(Context context) {
        super(context);
    }

    public VodIconImage(Context context,@Nullable AttributeSet attrs) {
        super(context,attrs);
    }

    public VodIconImage(Context context,@Nullable AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The width is forced to exactly height times ratio, ignoring the width spec passed in.
        // For example, a height of 100 gives a width of 192.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round((float)height*ratio), MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }

    /**
     * The new ratio applies from the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
