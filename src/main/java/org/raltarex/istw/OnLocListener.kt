package org.raltarex.istw

import android.location.Location

/**
 * providerName names the sending provider; location may be null.
 */
interface OnLocListener{
    fun onLocationChanged(providerName: String,location : Location?)
}

/**
 * Receives every LocatListener's location updates; null sends nothing.
 */
var onLocListener: OnLocListener? = null
