/*
 * Holds the JSON fields of an IP lookup reply, which Gson maps through each SerializedName.
 */
package org.raltarex.istw

import com.google.gson.annotations.SerializedName

/**
 * The JSON key query fills ip, and lat and lon stay strings.
 */
data class DATA(
        @SerializedName("country")
        var country: String = "",
        @SerializedName("countryCode")
        var countryCode: String = "",
        @SerializedName("city") var city: String = "",
        @SerializedName("region") var region: String = "",
        @SerializedName("regionName") var regionName: String = "",
        @SerializedName("lat") var lat: String = "",
        @SerializedName("lon") var lon: String = "",
        @SerializedName("query") var ip: String = "",
        @SerializedName("status") var status: String = ""
)
