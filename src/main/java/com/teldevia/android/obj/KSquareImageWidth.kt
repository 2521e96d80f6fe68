/*
 * ImageView that measures itself as a square sized from the width spec, ignoring the height spec.
 */
package com.teldevia.android.obj

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

/**
 * An ImageView that sets height equal to width
 */
open class KSquareImageWidth : ImageView {
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?) : super(context)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // ImageView's own measuring still runs, and its result is then replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // getSize ignores the mode, so an EXACTLY width of 200 gives 200x200 whatever height the
        // parent offered.
        val h: Int = View.MeasureSpec.getSize(widthMeasureSpec)

        setMeasuredDimension(h, h)
    }
}
