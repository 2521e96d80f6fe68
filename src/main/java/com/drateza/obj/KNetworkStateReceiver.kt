/*
 * Watches connectivity for one Context. checkAndNext runs canNext at once when a network is
 * connected. Otherwise it sets a one-shot listener, registers itself for the connectivity
 * broadcast and waits. onReceive passes each broadcast's NetworkInfo to whatever listener is set,
 * so nothing happens unless register has been called and a listener is present. Beside that, it
 * offers helpers for the local IP address, the network country code and whether the active network
 * is Wi-Fi or cellular.
 */
package com.drateza.obj

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager

import androidx.annotation.RequiresApi

import java.net.NetworkInterface
import java.net.SocketException

open class KNetworkStateReceiver(val context: Context): BroadcastReceiver() {

    var listener: KNetworkStateListener? = null

    /**
     * The single broadcast action used by register and exposed by getNAME.
     */
    private val NAME = ConnectivityManager.CONNECTIVITY_ACTION

    override fun onReceive(context: Context?, intent: Intent?) {
        val networkInfo = intent?.extras?.get(ConnectivityManager.EXTRA_NETWORK_INFO) as NetworkInfo
        listener?.onNetworkStateChange(networkInfo, networkInfo.state == NetworkInfo.State.CONNECTED)
    }

    fun register(): KNetworkStateReceiver {
        context.registerReceiver(this, IntentFilter(NAME))
        return this
    }

    fun unregister() {
        context.unregisterReceiver(this)
    }

    open fun canNext() {}

    fun checkAndNext() {
        if (isWork) {
            canNext()
        } else {
            // This replaces any listener set from outside. It unregisters before calling canNext,
            // so the callback runs once even if more connected broadcasts follow.
            listener = object : KNetworkStateListener {
                override fun onNetworkStateChange(info: NetworkInfo, isWork: Boolean) {
                    if (isWork) {
                        unregister()
                        canNext()
                    }
                }
            }
            register()
        }
    }

    /**
     * Walks every interface and its addresses in enumeration order and returns the first
     * non-loopback address, IPv4 or IPv6. It gives an empty string if there is none or the lookup
     * throws.
     */
    fun getLocalIpAddress(): String {
        try {
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val networkInterface = en.nextElement()
                val interfaceAddresses = networkInterface.inetAddresses

                while (interfaceAddresses.hasMoreElements()) {
                    val inetAddress = interfaceAddresses.nextElement()
                    if (!inetAddress.isLoopbackAddress) {
                        return inetAddress.hostAddress.toString()
                    }
                }
            }
        } catch (ex: SocketException) {
            ex.printStackTrace()
        }

        return ""
    }

    fun getCountry(): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var countryCodeValue = ""
        try {
            // Gives the ISO country code of the current network in lower case; any exception
            // leaves the empty string.
            countryCodeValue = tm.getNetworkCountryIso()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return countryCodeValue
    }

    fun getNAME() = NAME

    val isWork: Boolean get() {
        val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo
        //判断网络是否已经连接
        return info != null && info.isConnected
    }

    val isWifiOrCellular: Boolean get() {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From Android M on, the transports of the active network are checked. Earlier versions
        // check only the type of the active NetworkInfo, not whether it is connected.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasTransportConnection(manager)
        } else {
            isActiveNetworkInfoConnected(manager)
        }
    }

    @RequiresApi(Build.VERSION_CODES.M) private fun hasTransportConnection(cm: ConnectivityManager) : Boolean {
        val networkCapabilities = cm.getNetworkCapabilities(cm.activeNetwork)
        return networkCapabilities != null &&
                (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
    }

    private fun isActiveNetworkInfoConnected(cm: ConnectivityManager): Boolean {
        val activeNetworkInfo = cm.activeNetworkInfo
        return activeNetworkInfo != null &&
                (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI ||
                        activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE)
    }

}
