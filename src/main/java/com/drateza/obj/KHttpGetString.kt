package com.drateza.obj

import android.os.AsyncTask

import okhttp3.OkHttpClient
import okhttp3.Request

open class KHttpGetString(val url: String): AsyncTask<Void, Void, String>() {
    /**
     * No try/catch here, so a network failure is thrown inside the background task.
     */
    override fun doInBackground(vararg params: Void?): String? {
        val request=Request.Builder().url(url).build()
        val call = OkHttpClient().newCall(request)
        val response = call.execute()
        val build = response.body()
        return build?.string()
    }
}
