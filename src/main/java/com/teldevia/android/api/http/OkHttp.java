/*
 * AsyncTask that makes one blocking HTTP call on a background thread and parses the body into
 * responseType with Gson. A null bundle produces a GET. Otherwise the bundle is serialized to JSON
 * and sent as a POST. Exceptions and a null body stream all yield null, optionally shown as an
 * alert, so callers treat null as the error signal.
 */
package com.teldevia.android.api.http;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.drateza.obj.bundle.BasicBundle;
import com.teldevia.base.KBaseActivityKt;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttp<T> extends AsyncTask<Void, Void, T> {

    Context context;
    String url;
    BasicBundle bundle;
    Class<T> responseType;
    boolean showErrors;

    public OkHttp(Context context, String url, BasicBundle bundle, Class<T> responseType, boolean showErrors) {
        this.context = context;
        this.url = url;
        this.bundle = bundle;
        this.responseType = responseType;
        this.showErrors = showErrors;
    }

    /**
     * context must be an Activity, because it is cast for runOnUiThread. This is called from
     * doInBackground, so the dialog is built on the UI thread.
     */
    private void showError(final String message) {
        if (!showErrors) return;
        if (context == null) return;
        if (!KBaseActivityKt.isRunning()) return;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    @Override
    protected T doInBackground(Void... voids) {
        OkHttpClient client;
        Response response;
        Gson gson = new Gson();
        Request request;
        if (bundle == null) {
            request = new Request.Builder().url(url).build();
        } else {
            String json = gson.toJson(bundle);
            // Every '?' is removed before posting; for example, "api/login?" becomes "api/login".
            url = url.replace("?", "");
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
            request = new Request.Builder().url(url).post(body).build();
        }

        T result = null;
        try {
            // Builds a new client for each call, with 60-second connect and read timeouts and no
            // automatic retry after a connection failure.
            client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            showError(e.getMessage());
            return result;
        } catch (Exception e) {
            return result;
        }

        try {
            InputStream is = response.body().byteStream();
            if (is == null) return result;
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            // The HTTP status code is not checked: any body is parsed as JSON, and input Gson
            // cannot map throws into the catch below.
            T data = gson.fromJson(isr, responseType);
            is.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            response.close();
            showError(e.getMessage());
        }
        return result;
    }
}
