/*
 * Callback for connectivity broadcasts; isWork is true when the state is CONNECTED.
 */
package com.drateza.obj

import android.net.NetworkInfo

interface KNetworkStateListener {

    fun onNetworkStateChange(info: NetworkInfo, isWork: Boolean)

}
