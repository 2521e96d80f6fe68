/*
 * Runs the subclass's exec once a network connection exists, waiting for a connectivity broadcast
 * if not.
 */
package com.drateza.obj

import android.content.Context

abstract class KApi(val context: Context) {
    val networkStateReceiver = object : KNetworkStateReceiver(context) {
        override fun canNext() {
            exec()
        }
    }

    fun get() {
        networkStateReceiver.checkAndNext()
    }

    abstract fun exec()

}
