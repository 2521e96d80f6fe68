/*
 * Sends the ContentValues as a URL-encoded form POST on an AsyncTask's background thread, and maps
 * the JSON reply to an instance of the given class with Gson; an empty body gives null.
 */
package com.drateza.obj

import android.content.ContentValues
import android.os.AsyncTask
import android.text.TextUtils

import com.google.gson.Gson

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

@Suppress("UNCHECKED_CAST")
open class KHttpPost<D: Any>(val url: String, val content: ContentValues, val d: Class<D>):AsyncTask<Void, Void, D>() {

    override fun doInBackground(vararg params: Void?): D? {
        val builder = FormBody.Builder()
        for (key in content.keySet()) {
            // Each value must be a String, and fields are added in the order keySet yields them.
            builder.add(key, content.get(key) as String)
        }
        val formBody = builder.build()
        val request = Request.Builder().url(url).post(formBody).build()
        // A plain client is used, so OkHttp's default timeouts apply here, not the 60 seconds
        // KHttpGet sets.
        val client = OkHttpClient()
        try {
            val call = client.newCall(request)
            val response = call.execute()
            val build = response.body()
            val rst = build?.string()
            if (TextUtils.isEmpty(rst)) {
                return null
            }
            val gson = Gson()
            // Parse errors and network exceptions end up as null too.
            return gson.fromJson(rst, d) as D
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
