package org.raltarex.istw

import android.content.Context

/**
 * Starts the lookup in the background; the listener is called afterwards on the main thread.
 */
fun areaInfo(context: Context, listener: AreaInfoListener, showLog: Boolean) {
    IPTask(context, listener, showLog).execute()
}
