package com.sky.twgpub.obj

import android.widget.RelativeLayout
import com.teldevia.base.KBaseActivity

/**
 * Base of a pager page. The pager calls onShowView on the page that becomes current and
 * onHideView on every other one; subclasses start and stop their work there.
 */
open class KBasePagerLayout(val activity: KBaseActivity) : RelativeLayout(activity) {

    /**
     * Whether this page is the pager's current one.
     */
    var isCurrentPage = false
        protected set

    open fun onShowView() {
        isCurrentPage = true
    }

    open fun onHideView() {
        isCurrentPage = false
    }
}
