/*
 * ImageView whose height follows the width it is offered, in a fixed 250:130 ratio.
 */
package com.teldevia.android.obj

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

open class KChannelItemImage : ImageView {
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?) : super(context)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        // Width 500 gives 500/250*130 = 260; width 100 gives 52, with Math.round taking fractional
        // results to the nearest pixel.
        val measuredHeight = Math.round(measuredWidth / 250f * 130f)

        setMeasuredDimension(measuredWidth, measuredHeight)
    }
}
