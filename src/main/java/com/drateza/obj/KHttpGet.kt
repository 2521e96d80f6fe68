/*
 * Fetches a URL on an AsyncTask's background thread with a new OkHttp client, and maps the JSON
 * body to an instance of the given class with Gson. An empty body, a failed call or bad JSON all
 * give null, which is the result passed to onPostExecute.
 */
package com.drateza.obj

import android.os.AsyncTask
import android.text.TextUtils

import com.google.gson.Gson

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

@Suppress("UNCHECKED_CAST")
open class KHttpGet<D: Any>(val url: String, val d: Class<D>): AsyncTask<Void, Void, D>() {

    override fun onPreExecute() {

    }

    override fun doInBackground(vararg params: Void?): D? {
        try {
            val builder = OkHttpClient().newBuilder()
            // Retries on connection failure are off, so one failed attempt ends the call.
            val client = builder.connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS).retryOnConnectionFailure(false).build()
            val request=Request.Builder().url(url).build()
            val call = client.newCall(request)
            val response = call.execute()
            val build = response.body()
            val rst = build?.string()
            if (TextUtils.isEmpty(rst)) {
                return null
            }
            val gson = Gson()
            return gson.fromJson(rst, d) as D
        }catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }
}
