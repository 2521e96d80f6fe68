/*
 * Turns a media url into a signed one. exec sends a "vodhash" request through Http, and onResult
 * receives either the url with the first returned start, end and token appended as query parts, or
 * null on any failure, including network errors and incomplete data.
 */
package teldevia.com.play_module.hash;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public abstract class VodHash {

    Context context;
    String url;

    public VodHash(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    protected abstract void onResult(String url);

    public void exec() {
        final HashurlBundle hashurlBundle = new HashurlBundle();
        hashurlBundle.action = "vodhash";
        hashurlBundle.url = url;

        Http<HashurlEntity> http = new Http<HashurlEntity>(context, hashurlBundle, HashurlEntity.class) {

            @Override
            public void onError() {
                onResult(null);
            }

            @Override
            public void get(HashurlEntity entity) {
                // A missing or empty data list, or a missing piece of its first element, counts as
                // failure; only the first element is used.
                if (entity == null || entity.data == null || entity.data.size() == 0 || entity.data.get(0).start == null
                        || entity.data.get(0).end == null || entity.data.get(0).token == null) {
                    onResult(null);
                } else {
                    // Gson writes each value as a JSON string literal, so quotes and backslashes
                    // inside it come back escaped; disabling HTML escaping keeps characters such
                    // as = and & as they are instead of turning them into unicode escapes.
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    String start = gson.toJson(entity.data.get(0).start);
                    String end = gson.toJson(entity.data.get(0).end);
                    String token = gson.toJson(entity.data.get(0).token);

                    //去除頭尾引號
                    start = start.substring(1, start.length() - 1);
                    end = end.substring(1, end.length() - 1);
                    token = token.substring(1, token.length() - 1);

                    // For url "u" with start "a=1", end "b=2" and token "c=3", the result is
                    // "u?a=1&b=2&c=3".
                    String response = url + "?" + start + "&" + end + "&" + token;
                    onResult(response);
                }
            }
        };

        http.exec();
    }
}
