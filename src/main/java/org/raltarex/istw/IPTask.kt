/*
 * Fetches the IP lookup reply off the main thread, parses it with Gson, and passes it with a
 * Taiwan flag to the listener on the main thread.
 */
package org.raltarex.istw

import android.content.Context
import android.os.AsyncTask
import com.google.gson.Gson
import com.teldevia.base.R
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

// 用於取得本次 IP 的地理資料的 AsyncTask
class IPTask(val context: Context, val listener: AreaInfoListener, val log: Boolean)
    : AsyncTask<Void, Void, DATA>() {

    override fun doInBackground(vararg params: Void?): DATA? {
        val url = context.getString(R.string.get_ip_url)

        val request = Request.Builder().url(url).build()
        val client = OkHttpClient()

        try {
            val response = client.newCall(request).execute()
            // A null body throws at !!, and the generic catch turns that into a null result.
            val json = response.body()!!.string()

            return Gson().fromJson(json, DATA::class.java)
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    override fun onPostExecute(result: DATA?) {
        // A null result, or any country except Taiwan in any letter case, gives false.
        val isTW = "taiwan" == result?.country?.lowercase()
        listener.onGet(result, isTW)
    }

}
