/*
 * Adds a Context extension that starts an IPTask for the listener.
 */
package org.raltarex.istw

import android.content.Context

fun Context.areaInfo(listener: AreaInfoListener, showLog: Boolean) {
    IPTask(this, listener, showLog).execute()
}
