/*
 * Fetches ad data from the host URL built from an AdBundle path and hands the banner and index
 * lists of the first response entry to the subclass's done. Any request error or empty response
 * ends in done(null, null), so implementations of done must accept null for both lists.
 */
package com.teldevia.android.api;

import android.content.Context;

import com.google.gson.Gson;
import com.sky.twgpub.ad_player.Adver;
import com.sky.twgpub.ad_player.AdverIndex;
import com.teldevia.Cons;
import com.teldevia.android.api.bundle.AdBundle;
import com.teldevia.android.api.entity.AdEntity;
import com.teldevia.android.api.http.Http2;
import com.teldevia.base.MLogKt;

import java.util.List;

public abstract class AdApi {
    Context context;

    public AdApi(Context context) {
        this.context = context;
    }

    /**
     * Called with both arguments null when the request fails or the response has no data entries.
     */
    public abstract void done(List<Adver> ad, List<AdverIndex> adIndex);

    public void get() {
        AdBundle adBundle = new AdBundle();
        String url = Api.getHost(context) + adBundle.getUrl();
        MLogKt.logv("AdApi", "dex debug request: " + url);

        // The anonymous Http2 subclass supplies the callbacks, and exec starts the request;
        // bundle.action is passed along with the URL.
        new Http2<AdEntity>(context, url, AdEntity.class, "AdApi", adBundle.action) {
            @Override
            public void onError(String message, String errorCode) {
                MLogKt.loge("AdApi", "dex debug response error: " + message);
                done(null, null);
            }

            @Override
            public void get(AdEntity entity) {
                if (entity != null && entity.data != null && !entity.data.isEmpty()) {

                    if (Cons.isDebuggable) {
                        MLogKt.logi("AdApi", "dex debug response: " + new Gson().toJson(entity));
                    }

                    // Only the first data entry is read; any further entries in the response are
                    // ignored.
                    AdEntity.Data data = entity.data.get(0);
                    done(data.banner, data.index);
                } else {
                    // An empty or null response takes the same path as a network error.
                    onError("response null", "get");
                }
            }
        }.exec();
    }
}
