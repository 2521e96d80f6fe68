/*
 * ImageView that measures itself as a square sized from the height spec, ignoring the width spec.
 */
package com.teldevia.android.obj

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

/**
 * An ImageView that sets width equal to height
 */
open class KSquareImageHeight : ImageView {
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?) : super(context)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // ImageView's own measuring still runs, and its result is then replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // getSize ignores the mode, so an AT_MOST height of 300 gives 300x300 even when the
        // drawable is smaller.
        val w: Int = View.MeasureSpec.getSize(heightMeasureSpec)

        setMeasuredDimension(w, w)
    }
}
