/*
 * Turns a stream url into a signed one by asking the server, through Http, for start, end and
 * token parameters and appending them as a query string. The constructor builds the request bundle
 * and calls exec at once. A subclass learns the outcome only through its overrides: returnurl on
 * success, err on an error or an unusable reply, and networkNotWork when Http reports no network.
 */
package teldevia.com.play_module;

import android.content.Context;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teldevia.base.MLogKt;

import teldevia.com.play_module.hash.HashurlBundle;
import teldevia.com.play_module.hash.HashurlEntity;
import teldevia.com.play_module.hash.Http;

public abstract class GetHashurl {
    final String tag = GetHashurl.class.getSimpleName();
    String originUrl;
    HashurlBundle bundle;
    Context context;

    /**
     * Because exec runs inside this constructor, any subclass fields with initializers are not yet
     * set when the request starts.
     */
    public GetHashurl(Context context, String url) {
        MLogKt.logi(tag, "HASH origin:" + url);
        this.context = context;
        this.originUrl = url;
        bundle = new HashurlBundle();
        // Each equals sign is sent as a colon, e.g. "id=5" becomes "id:5", while originUrl keeps
        // the unchanged form.
        bundle.url = url.replace("=", ":");
        exec();
    }

    public void exec() {
        try {
            new Http<HashurlEntity>(context, bundle, HashurlEntity.class) {
                @Override
                public void networkNotWork() {
                    GetHashurl.this.networkNotWork();
                }

                @Override
                public void onError() {
                    MLogKt.loge(GetHashurl.this.tag, "HASH ERROR");
                    GetHashurl.this.err();
                }

                @Override
                public void get(HashurlEntity hashurlEntity) {
                    // Only the first data entry is used; a null or empty list, or a missing piece,
                    // counts as an error.
                    if (hashurlEntity == null || hashurlEntity.data == null || hashurlEntity.data.size() == 0
                            || hashurlEntity.data.get(0).start == null || hashurlEntity.data.get(0).end == null
                            || hashurlEntity.data.get(0).token == null) {
                        GetHashurl.this.err();
                    } else {
                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                        String start = gson.toJson(hashurlEntity.data.get(0).start);
                        String end = gson.toJson(hashurlEntity.data.get(0).end);
                        String token = gson.toJson(hashurlEntity.data.get(0).token);
                        // Strips the quotes toJson adds around a string, e.g. "\"a=1\"" becomes
                        // "a=1".
                        start = start.substring(1, start.length() - 1);
                        end = end.substring(1, end.length() - 1);
                        token = token.substring(1, token.length() - 1);
                        // With start "a=1", end "b=2" and token "t=x", the result is originUrl
                        // followed by "?a=1&b=2&t=x".
                        String url = originUrl + "?" + start + "&" + end + "&" + token;
                        MLogKt.logw(GetHashurl.this.tag, "HASH get: " + url);
                        GetHashurl.this.returnurl(url);
                    }
                }

            }.exec();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void networkNotWork() {
    }

    public abstract void err();

    public abstract void returnurl(String url);
}
