/*
 * Holds process-wide state shared by every activity and dialog: the running flag, a back-press
 * listener and the UI handler. It also provides toast helpers that stay silent for a null context,
 * an empty message, or while no activity is resumed.
 */
@file:JvmName("KBaseActivityKt")

package com.teldevia.base

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.widget.Toast

fun Context?.toast(msg: String?) {
    if (this == null)
        return
    if (TextUtils.isEmpty(msg))
        return
    if (isRunning)
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

 fun Context?.toast(res: Int) {
    if (this == null)
        return
    if (isRunning)
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show()
}

var isRunning = false
var onBackPressListener: OnBackPressListener? = null
var handler: Handler? = null
