/*
 * Fetches a URL on an AsyncTask's background thread and returns the raw body text, with no parsing
 * and OkHttp's default timeouts.
 */
package com.drateza.obj

import android.os.AsyncTask

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request

open class KHttpGetString(val url: String): AsyncTask<Void, Void, String>() {
    /**
     * A network failure gives null, as an empty reply does.
     */
    override fun doInBackground(vararg params: Void?): String? {
        try {
            val request=Request.Builder().url(url).build()
            val call = OkHttpClient().newCall(request)
            val response = call.execute()
            val build = response.body()
            // There is no emptiness check, unlike KHttpGet, so an empty body is returned as it is.
            return build?.string()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }
}
