/*
 * Fetches the mood map list as soon as it is constructed, sending Build.DEVICE as the device. It
 * converts each mood map of the first data entry into a Mood_maps_list and passes the list and the
 * raw response to returnlist, which does nothing here and can be overridden by a subclass.
 */
package com.teldevia.android.api;

import android.content.Context;
import android.os.Build;

import com.teldevia.android.api.bundle.MoodmapsBundle;
import com.teldevia.android.api.entity.MoodmapsEntity;
import com.teldevia.android.api.http.Http;
import com.teldevia.android.chat.Mood_maps_list;

import java.util.ArrayList;
import java.util.List;

public class MoodmapsApi {
    Context context;

    final String tag = MoodmapsApi.class.getSimpleName();

    MoodmapsBundle bundle;

    String url;
    public MoodmapsApi(Context c) {
        this.context = c;
        // Created before get() runs because the response callback appends to it.
        moodMaps = new ArrayList<>();
        get();
    }

    /**
     * Each call appends to the same moodMaps list without clearing it.
     */
    public void get() {
        bundle = new MoodmapsBundle();
        bundle.device = Build.DEVICE;
        url = Api.getHost(context) + bundle.getUrl();

        new Http<MoodmapsEntity>(context, url, MoodmapsEntity.class, MoodmapsApi.class.getSimpleName()) {

            @Override
            public void onError(String msg, String from) {
            }

            @Override
            public void get(MoodmapsEntity bean) {
                // The list starts with an entry of three empty strings, so server entry i ends up
                // at index i+1.
                moodMaps.add(new Mood_maps_list("","",""));
                int size = bean.data.get(0).mood_maps.size();
                for(int i=0;i<size;i++){
                    String mood_id = bean.data.get(0).mood_maps.get(i).mood_id;
                    String mood_icon = bean.data.get(0).mood_maps.get(i).mood_icon;
                    String mood_icon_done = bean.data.get(0).mood_maps.get(i).mood_icon_done;
                    moodMaps.add(new Mood_maps_list(mood_id,mood_icon,mood_icon_done));
                }

                returnlist(moodMaps,bean);


            }
        }.exec();
    }

    public void returnlist(List<Mood_maps_list> moodlist , MoodmapsEntity bean) {

    }

    List<Mood_maps_list> moodMaps;
}
