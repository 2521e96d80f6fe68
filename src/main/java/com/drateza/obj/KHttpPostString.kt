/*
 * Sends the ContentValues as a URL-encoded form POST on an AsyncTask's background thread and
 * returns the reply body as raw text.
 */
package com.drateza.obj

import android.content.ContentValues
import android.os.AsyncTask

import java.io.IOException

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

class KHttpPostString(val url: String, val content: ContentValues): AsyncTask<Void, Void, String>() {
    override fun doInBackground(vararg params: Void?): String? {
        val builder = FormBody.Builder()
        for (key in content.keySet()) {
            builder.add(key, content.get(key) as String)
        }
        val formBody = builder.build()
        val request = Request.Builder().url(url).post(formBody).build()
        try {
            val call = OkHttpClient().newCall(request)
            val response = call.execute()
            val build = response.body()
            // Only IOExceptions are turned into null; an empty body is returned as an empty
            // string.
            return build?.string()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }
}
