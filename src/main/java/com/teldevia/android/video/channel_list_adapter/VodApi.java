/*
 * Loads the VOD group tree, caches it in KConsKt, then calls onGroupsLoaded. get answers from the
 * cache when it holds groups. Otherwise it starts a request, guarded by loading so only one runs
 * at a time, and shows a progress indicator until the response or an error arrives. From the
 * response it keeps only lists that have videos, and only groups that still have such lists.
 */
package com.teldevia.android.video.channel_list_adapter;

import com.google.gson.Gson;
import com.teldevia.android.KConsKt;
import com.teldevia.android.api.Api;
import com.teldevia.android.api.http.Http2;
import com.teldevia.base.KBaseActivity;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.MLogKt;

import java.util.ArrayList;
import java.util.List;

//作品集列表
public abstract class VodApi {
    final String TAG = VodApi.class.getSimpleName();
    protected KBaseActivity activity;

    boolean loading;

    public VodApi(KBaseActivity activity) {
        this.activity = activity;
    }

    public void get() {
        List<VodEntity.VodGroup> groups = KConsKt.getVodGroups();
        if(groups != null && groups.size() > 0) {
            onGroupsLoaded();
            return;
        }

        // A second call while a request is running returns without starting another request or
        // calling onGroupsLoaded.
        if(loading) return;
        loading = true;
        activity.showProgress(true);

        VodBundle bundle = new VodBundle();
        String url = Api.getHost(activity)+bundle.getUrl();
        MLogKt.log(TAG,"get vod:" + url);

        new Http2<VodEntity>(activity,url, VodEntity.class,TAG,bundle.action) {
            @Override
            public void onError(String msg, String action) {
                VodApi.this.loading = false;
                VodApi.this.activity.showProgress(false);
                KBaseActivityKt.toast(VodApi.this.activity,msg);
            }

            @Override
            public void get(VodEntity entity) {
                VodApi.this.loading = false;
                VodApi.this.activity.showProgress(false);

                // An empty response goes through onError, which clears the flag and the progress
                // indicator again and shows the toast.
                if(entity == null || entity.data == null || entity.data.isEmpty()) {
                    onError("取得VOD資料發生錯誤","get");
                    return;
                }

                MLogKt.log(VodApi.this.TAG,"get vod:" + new Gson().toJson(entity),2);

                // Only the first Data entry is used.
                VodEntity.Data datas = entity.data.get(0);
                if(datas == null) {
                    onError("取得VOD資料發生錯誤","get");
                    return;
                }
                List<VodEntity.VodGroup> groups = datas.groups;
                // A missing groups list caches an empty list. Because get treats an empty cache as
                // nothing cached, the next call requests again, as it also does when filtering
                // leaves no groups.
                if(groups == null) {
                    KConsKt.setVodGroups(new ArrayList<VodEntity.VodGroup>());
                    VodApi.this.onGroupsLoaded();
                    return;
                }
                List<VodEntity.VodGroup> filterGroups = new ArrayList<>();
                // Example: a group with list A (2 videos) and list B (none) is kept with only A. A
                // group whose lists all lack videos is dropped.
                for(VodEntity.VodGroup group : groups) {
                    if(group == null) continue;
                    List<VodEntity.VodList> lists = group.lists;
                    if(lists == null || lists.isEmpty()) continue;

                    List<VodEntity.VodList> filterList = new ArrayList<>();
                    for(VodEntity.VodList list : lists) {
                        if(list == null) continue;
                        List<VodEntity.VodVideo> videos = list.videos;
                        if(videos == null || videos.isEmpty()) continue;

                        filterList.add(list);
                    }

                    if(filterList.isEmpty()) continue;
                    // The group's own lists field is replaced by the filtered list.
                    group.lists = filterList;
                    filterGroups.add(group);
                }


                KConsKt.setVodGroups(filterGroups);
                VodApi.this.onGroupsLoaded();
            }
        }.exec();
    }

    protected abstract void onGroupsLoaded();
}
