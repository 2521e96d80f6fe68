/*
 * Fetches a JSON resource on an AsyncTask worker thread and decodes it with Gson into the class
 * given at construction.
 */
package teldevia.com.play_module;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.GsonBuilder;
import com.drateza.obj.bundle.BasicBundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Result is the parsed responseType instance, or null on any network, error status, empty body or
 * parse failure.
 */
public class OkHttp extends AsyncTask<Void, Void, Object> {

    Context context;
    BasicBundle bundle;
    Class<?> responseType;

    public OkHttp(Context context, BasicBundle bundle, Class<?> responseType) {
        this.context = context;
        this.bundle = bundle;
        this.responseType = responseType;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        String url = bundle.getUrl();
        // Relative urls are prefixed with the host setting; anything starting with "http", https included, is
        // used as given.
        if (!url.startsWith("http")) {
            url = context.getString(R.string.host) + url;
        }
        Request request = new Request.Builder().url(url).build();
        // A new client is built for every request.
        OkHttpClient okHttpClient = new OkHttpClient();
        Response response;
        try {
            response = okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            return null;
        }
        InputStream is;
        try {
            if (!response.isSuccessful()) {
                return null;
            }
            is = response.body().byteStream();
            // A response with no body would fail on the call above and be caught below, which also
            // returns null.
            if (is == null) {
                return null;
            } else {
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                // The responseType instance is returned as Object, so callers must cast it to the
                // class they asked for.
                Object o = new GsonBuilder().create().fromJson(isr, responseType);
                is.close();
                return o;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing in finally releases the connection on every path, including the early null
            // returns.
            response.close();
        }
    }
}
