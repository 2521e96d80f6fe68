/*
 * Building an instance immediately requests the chat message list for a channel id and join time.
 * A successful response is passed unchanged to returnmsg, an empty hook that subclasses override
 * to receive messages, and request errors are dropped silently.
 */
package com.teldevia.android.api;

import android.content.Context;

import com.teldevia.android.api.bundle.GetchamsglistBundle;
import com.teldevia.android.api.entity.GetchamsglistEntity;
import com.teldevia.android.api.http.Http;
import com.teldevia.base.MLogKt;

public class GetchamsglistApi {

    final String logTag = GetchamsglistApi.class.getSimpleName();
    Context context;
    GetchamsglistBundle bundle;
    String url;
    public GetchamsglistApi(Context context, String chid,String jointime) {
        this.context = context;
        get(chid,jointime);
    }
    /**
     * Each call replaces the bundle and url fields, so they always describe the most recent
     * request.
     */
    public void get(String chid, String jointime){
        bundle = new GetchamsglistBundle();
        bundle.chid = chid;
        bundle.jointime = jointime;
        url = Api.getHost(context)+bundle.getUrl();
        MLogKt.logv(logTag, "chat get: " + url);
        new Http<GetchamsglistEntity>(context, url, GetchamsglistEntity.class) {
            @Override
            public void onError(String s, String s1) {
            }

            @Override
            public void get(GetchamsglistEntity getchamsglistEntity) {
                returnmsg(getchamsglistEntity);
            }
        }.exec();
    }
    public void returnmsg(GetchamsglistEntity getchamsglistEntity){
    }
}
