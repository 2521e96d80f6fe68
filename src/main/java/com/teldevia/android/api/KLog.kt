package com.teldevia.android.api

import com.teldevia.base.logd

private const val TAG = "api"

/** Debug log of the api package (shown only when Cons.isDebuggable). */
fun l(msg: String) {
    logd(TAG, msg)
}

fun l(tag: String?, msg: String) {
    logd(tag ?: TAG, msg)
}
