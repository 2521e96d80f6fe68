/*
 * Runs one GET request off the main thread and turns the JSON body into an object of the given
 * class with Gson. doInBackground builds a new OkHttpClient for each call, with 60-second connect
 * and read timeouts and automatic retry turned off. It returns null on any exception or when there
 * is no body stream. Subclasses override onPostExecute, which AsyncTask runs on the main thread,
 * and they must treat null as failure.
 */
package com.drateza.mucore.api;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.drateza.mucore.log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Http<T>  extends AsyncTask<Void, Void, T> {
    String url;
    Class<T> type;

    public Http(String url, Class<T> type) {
        this.url = url;
        this.type = type;
    }

    @Override
    protected T doInBackground(Void... voids) {
        log.v("Http",  "[REQUEST]: " + url);

        Request request = new Request.Builder()
                    .url(url)
                    .build();

        // 將 JSON 轉換為物件的類別
        Gson gson = new Gson() ;

        OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .build();

        try {
            Response response = client.newCall(request).execute();

            try {
                InputStream is = response.body().byteStream();
                if(is == null)
                    return null;
                // The body is always decoded as UTF-8, whatever charset the response declares.
                T bcResult = gson.fromJson(new InputStreamReader(is, "UTF-8"), type);
                is.close();
                return bcResult;
            } catch (Exception e) {
                e.printStackTrace();
                response.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            return null;
        }
        return null;
    }
}
