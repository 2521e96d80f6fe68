/*
 * Fetches the channel catalogue over HTTP, keeps only channels named with 新聞一把抓 inside groups
 * named with 多視角, and regroups them by the text before the first "-" in each channel name.
 * getChannels starts an Http task whose onPostExecute, on the main thread, sorts kept channels
 * into a live map (group name contains 直播) or a non-live map. groupByPrefix turns each map into
 * prefix groups, and dedupeAndIndex numbers the channels inside each group. The combined result is
 * stored in the static channelList before the listener is called. urlType classifies an address by
 * path markers so screens can pick a player.
 */
package com.drateza.mucore.api;

import android.text.TextUtils;

import com.drateza.mucore.Mapp;
import com.drateza.mucore.R;
import com.drateza.mucore.log;
import com.drateza.obj.bundle.AllChannelBundle;
import com.drateza.obj.entity.ChannelEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ChannelApi {
    static final String TAG = "ChannelApi";
    /**
     * 全域頻道清單
     */
    public static List<KMuGroup> channelList;

    /**
     * Read by the callback at callback time, so a second getChannels call on the same instance
     * before the first finishes makes both results go to the newer listener.
     */
    ChannelApiListener listener;

    /**
     * 將String資料 抓進來後，解析
     */
    public void getChannels(ChannelApiListener listener){
        this.listener = listener;

        String url = Mapp.context.getString(R.string.host) + new AllChannelBundle().getUrl();

        Http<ChannelEntity> http = new Http<ChannelEntity>(url, ChannelEntity.class) {
            @Override
            protected void onPostExecute(ChannelEntity entity) {
                // Http returns null on any network or parse failure, so this branch covers those
                // too; the listener gets false and null, and channelList is left as it was.
                if ((entity == null) || (entity.data == null) || (entity.data.isEmpty())) {
                    ChannelApi.this.listener.done(false, null);
                }
                else {
                    TreeMap<String, ChannelEntity.Channel> liveChannels = new TreeMap<String, ChannelEntity.Channel>();
                    TreeMap<String, ChannelEntity.Channel> dayChannels = new TreeMap<String, ChannelEntity.Channel>();

                    // Only the first data element is read; any further elements are ignored.
                    List<ChannelEntity.Group> groups = entity.data.get(0).Group;
                    // This group is used only for its convertUrl; only url is rewritten, and url2
                    // is kept as received.
                    KMuGroup convertLinkGroup = new KMuGroup("轉換URL用");
                    for (ChannelEntity.Group group : groups) {
                        if (group.channels == null || !group.name.contains("多視角"))
                            continue;

                        //目前只使用多視角
                        log.i(TAG, "kai group " + group.name + "-------------------------");

                        for (ChannelEntity.Channel channel : group.channels) {
                            // A channel is kept when either url or url2 is non-empty, so url may
                            // still be empty when it reaches convertUrl.
                            if (channel.name.contains("新聞一把抓") && (!TextUtils.isEmpty(channel.url) || !TextUtils.isEmpty(channel.url2))) {
                                //洗url
                                channel.url = convertLinkGroup.convertUrl(channel.url);

                                //是直播
                                if (group.name.contains("直播")) {
                                    // Keyed by name, so a later channel with the same name
                                    // replaces an earlier one, and iteration follows name order:
                                    // "B-1" added before "A-1" still comes out A-1, B-1.
                                    liveChannels.put(channel.name, channel);
                                }
                                else {
                                    dayChannels.put(channel.name, channel);
                                }
                            }
                        }
                    }

                    List<KMuGroup> liveList = groupByPrefix(liveChannels);
                    List<KMuGroup> dayList = groupByPrefix(dayChannels);

                    // Live groups go in before non-live ones, and each run is sorted by prefix
                    // because it comes from a TreeMap.
                    channelList = new ArrayList<KMuGroup>();
                    channelList.addAll(liveList);
                    channelList.addAll(dayList);

                    // Data with no matching channels still replaces channelList with an empty
                    // list, and the listener then gets false with that empty list, not null.
                    ChannelApi.this.listener.done(!channelList.isEmpty(), channelList);
                }
            }
        };
        http.execute();
    }

    /**
     * 依名稱中 - 之前的前綴來分群
     */
    private List<KMuGroup> groupByPrefix(TreeMap<String, ChannelEntity.Channel> channels) {
        // Values of the TreeMap come out in channel-name order.
        List<ChannelEntity.Channel> list = new ArrayList<ChannelEntity.Channel>(channels.values());

        TreeMap<String, KMuGroup> temp = new TreeMap<String, KMuGroup>();

        for (ChannelEntity.Channel c : list) {
            // Names without "-" are dropped rather than forming a group of their own.
            if (!TextUtils.isEmpty(c.name) && c.name.contains("-")) {
                // Only the text before the first "-" counts: "A-B-2" has prefix "A", so it joins
                // the same group as "A-1".
                String chPrefix = c.name.split("-")[0];
                KMuGroup group;

                if (temp.containsKey(chPrefix)) {
                    group = temp.get(chPrefix);
                }
                else {
                    group = new KMuGroup(chPrefix);
                    temp.put(chPrefix, group);
                }

                group.addChannel(c);
            }
        }

        // 去重複跟排序
        List<KMuGroup> result = new ArrayList<>(temp.values());
        // Groups are visited in prefix order, because result is built from the TreeMap's values.
        for (KMuGroup group : result) {
            group.sortByName();
            // The group's list is replaced with the deduplicated copy, so each index matches the
            // channel's final position.
            group.setChannels(dedupeAndIndex(group.getChannels()));
            for (ChannelEntity.Channel channel : group.getChannels()) {
                log.i(TAG, "kai channel " + channel.name + " ------------------------------");
                log.v(TAG,"kai channel [url] " + channel.url);
                log.v(TAG,"kai channel [url2] " + channel.url2);
            }
        }

        return result;
    }

    /**
     * 依名稱去重複, 依名稱順序給index
     */
    private List<ChannelEntity.Channel> dedupeAndIndex(List<ChannelEntity.Channel> res) {
        // Null or empty input comes back unchanged, and no index is assigned.
        if (res == null || res.isEmpty())   return res;

        TreeMap<String, ChannelEntity.Channel> map = new TreeMap<>();
        for (ChannelEntity.Channel channel : res) {
            // On duplicate names the channel seen last wins.
            map.put(channel.name, channel);
        }

        res = new ArrayList<>(map.values());
        for (int i=0; i<res.size(); i++) {
            ChannelEntity.Channel channel = res.get(i);
            // Indexes start at 0 in name order: "A-2", "A-1", "A-1" become [A-1 (the second one),
            // A-2] with indexes 0 and 1.
            channel.index = i;
        }

        return res;
    }

    /**
     * 判斷這個頻道的網址是哪一種型別
     * url為空且非is360時, 以url2判斷, 否則以url判斷
     */
    public static UrlType urlType(ChannelEntity.Channel channel, boolean is360) {
        if(channel==null){
            return UrlType.NON;
        }
        // Example: url empty and url2 containing "/live/" gives LIVE when is360 is false, but NON
        // when it is true, because url is then checked even though it is empty.
        if (TextUtils.isEmpty(channel.url) && !is360) {
            return ChannelApi.urlType(channel.url2);
        }
        else {
            return ChannelApi.urlType(channel.url);
        }
    }

    public static UrlType urlType(String url) {
        if (TextUtils.isEmpty(url)) {
            return UrlType.NON;
        }

        // The first match wins, so an address containing both "/360/" and "/vod" is reported as
        // _360.
        if (url.contains("/360/")) {
            return UrlType._360;
        }

        // There is no trailing slash here, so any path segment that starts with "vod" matches.
        if (url.contains("/vod")) {
            return UrlType.VOD;
        }

        if (url.contains("/liveR/")) {
            return UrlType.LIVE_R;
        }

        if (url.contains("/live/")) {
            return UrlType.LIVE;
        }

        return UrlType.NON;
    }
}
