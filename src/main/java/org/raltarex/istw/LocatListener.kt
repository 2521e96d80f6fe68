/*
 * Forwards one provider's location updates, tagged with the providerName given at construction, to
 * the shared top-level onLocListener. Provider enable, disable and status events are ignored.
 */
package org.raltarex.istw

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

class LocatListener(val providerName : String) : LocationListener {

    /**
     * Nothing is sent while onLocListener is null.
     */
    override fun onLocationChanged(location : Location) {
        onLocListener?.onLocationChanged(providerName,location)
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

}
