/*
 * Downloads the full channel list and drops unwanted groups and channels. It fills a missing url2
 * from a same-named channel in another group, and it can put a synthetic channel built from the
 * multi-view group at the front of a matching group. The result is stored in ChannelDB and passed
 * to onChannelsLoaded with a one-line-per-group debug summary. The static muGroup is cleared at
 * the start of each get and set again only while parsing a response. On any failure,
 * onChannelsLoaded receives null and a fixed failure text.
 */
package com.teldevia.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.drateza.mucore.api.KMuGroup;
import com.drateza.obj.bundle.AllChannelBundle;
import com.drateza.obj.entity.ChannelEntity;
import com.teldevia.android.api.http.Http2;
import com.teldevia.android.db.channel_db.ChannelDB;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import teldevia.com.play_module.PlayService;

public abstract class ChannelApi {
    /**
     * Shared across all instances; it stays null from the start of a request until a response
     * holds a multi-view group whose name filter finds channels.
     */
    public static KMuGroup muGroup;

    final String logTag = ChannelApi.class.getSimpleName();
    protected Context context;

    public ChannelApi (Context c) {
        context = c;
    }

    protected abstract void onChannelsLoaded(List<ChannelEntity.Group> channelGroups, String debugMsg);

    public void get(final String fromWhere){
        muGroup = null;
        MLogKt.logd(logTag, "request channel api from " + fromWhere);

        AllChannelBundle bundle = new AllChannelBundle();
        String url = Api.getHost(context) + bundle.getUrl();
        MLogKt.logw(logTag, "request channel api: " + url);

        new Http2<ChannelEntity>(context, url, ChannelEntity.class, ChannelApi.class.getSimpleName(), bundle.action) {
            @Override
            public void onError(final String message, String s) {
                MLogKt.loge(ChannelApi.class.getSimpleName(), "onError: " + message);
                onChannelsLoaded(null, "取得頻道失敗");
            }

            @Override
            public void get(ChannelEntity entity) {
                if (entity != null && entity.data != null && !entity.data.isEmpty()) {
                    ChannelEntity.Data data = entity.data.get(0);
                    if (data.Group != null && !data.Group.isEmpty()) {
                        List<ChannelEntity.Group> groups = data.Group;

                        // The TreeMap orders the kept groups by their id string, so "10" sorts
                        // before "9". If two groups share an id, the later one replaces the
                        // earlier.
                        Map<String, ChannelEntity.Group> goodGroupMap = new TreeMap<>();
                        // For each channel name, the first non-empty url2 met in server order
                        // wins; channels dropped for lacking a name or URL never add to it.
                        Map<String, String> goodUrl2Map = new HashMap<>();

                        for (ChannelEntity.Group iGroup : groups) {    // 某些群組視情況過濾
                            // Groups with the first name marker are always dropped. The multi-view
                            // group is dropped here only when ADD_MU is off; otherwise it is
                            // handled below. A null group name would throw.
                            boolean isExternalOrMu = iGroup.name.contains("外勞");

                            if (!SettingsKt.getADD_MU() && iGroup.name.contains("多視角"))
                                isExternalOrMu = true;


                            if (isExternalOrMu) {
                                continue;
                            }
                            MLogKt.logd(logTag, "下載頻道群組: " + iGroup.name + ", " + iGroup.id + "," + ChannelEntity.getPlaySeq(iGroup.playseq).name() + ", 頻道數: " + (iGroup.channels == null ? "0" : iGroup.channels.size()));

                            if (iGroup.channels == null || iGroup.channels.isEmpty())
                                continue;

                            // The multi-view group never becomes a normal group. The local muGroup
                            // shadows the static field, which is assigned only when filterByName
                            // returns at least one channel.
                            if (iGroup.name.contains("多視角")) {

                                KMuGroup muGroup = new KMuGroup("新聞一把抓", iGroup.channels);
                                List<ChannelEntity.Channel> defNewsChannels = muGroup.filterByName("新聞一把抓");

                                if (defNewsChannels != null && !defNewsChannels.isEmpty())
                                    ChannelApi.muGroup = muGroup;

                                continue;
                            }

                            goodGroupMap.put(iGroup.id, iGroup);

                            List<ChannelEntity.Channel> goodChannels = new ArrayList<>();
                            for (ChannelEntity.Channel iCh : iGroup.channels) {
                                // A channel is kept when it has a name and at least one of url or
                                // url2. For example, an empty url with url2 "x" and name "A" is
                                // kept.
                                if (((TextUtils.isEmpty(iCh.url) && TextUtils.isEmpty(iCh.url2))) || TextUtils.isEmpty(iCh.name))
                                    continue;

                                if (!goodUrl2Map.containsKey(iCh.name) && !TextUtils.isEmpty(iCh.url2)) {
                                    goodUrl2Map.put(iCh.name, iCh.url2);
                                }

                                iCh.gid = iGroup.id;
                                goodChannels.add(iCh);
                            }
                            // A group whose channels were all filtered out is still kept, with an
                            // empty list, because it was already put in the map above.
                            iGroup.channels = goodChannels;
                        }

                        // Groups come out in the TreeMap's id order, not in server order.
                        List<ChannelEntity.Group> goodGroups = new ArrayList<>(goodGroupMap.values());
                        StringBuilder sb = new StringBuilder();

                        boolean allM3u8Only = true;
                        Iterator<ChannelEntity.Group> groupIterator = goodGroups.iterator();
                        while (groupIterator.hasNext()) {
                            ChannelEntity.Group group = groupIterator.next();
                            // The summary holds one "name: playseq" line per group, with newlines
                            // only between lines.
                            sb.append(group.name + ": " + ChannelEntity.getPlaySeq(group.playseq));
                            if (groupIterator.hasNext())
                                sb.append("\n");

                            // This second pass runs after the first loop, because the url2 map is
                            // complete only once every group has been scanned.
                            for (ChannelEntity.Channel iCh : group.channels) {
                                // 若頻道無 Url 2,嘗試從其它群組中找同名頻道的 Url 2 補上
                                if (TextUtils.isEmpty(iCh.url2) && goodUrl2Map.containsKey(iCh.name)) {
                                    iCh.url2 = goodUrl2Map.get(iCh.name);
                                }
                            }

                            // Here muGroup is the static field set during the first loop. The
                            // synthetic channel copies the icon and URLs of the multi-view group's
                            // first channel, takes this group's id, and goes in at index 0 so it
                            // is listed first.
                            if (group.name.toLowerCase().contains("hami") && muGroup != null) {
                                ChannelEntity.Channel channel = new ChannelEntity.Channel();
                                channel.name = muGroup.getName();
                                channel.num = "00000";
                                channel.id ="000";
                                List<ChannelEntity.Channel> muChannel = muGroup.getChannels();
                                channel.icon = muChannel.get(0).icon;
                                channel.url = muChannel.get(0).url;
                                channel.url2 = muChannel.get(0).url2;
                                channel.gid = group.id;
                                group.channels.add(0,channel);
                            }

                            // allM3u8Only stays true only if every kept group has playseq "2"; a null
                            // playseq throws here.
                            if (!group.playseq.equals("2"))
                                allM3u8Only = false;
                        }

                        // This also holds when no group is kept, because the loop never clears the
                        // flag. useP2P is the inverse of the debug preference p2p_need, which
                        // defaults to true, so useP2P is false unless that preference is false.
                        // When any group's playseq is not "2", useP2P is left unchanged.
                        if (allM3u8Only)
                            PlayService.useP2P = !context.getSharedPreferences("debug", Context.MODE_PRIVATE).getBoolean("p2p_need", true);


                        // The database is updated before the callback, so the callback can read
                        // the stored groups.
                        ChannelDB.setData(goodGroups);
                        onChannelsLoaded(goodGroups, sb.toString());
                    } else {
                        // An empty group list goes through onError, which passes null to
                        // onChannelsLoaded.
                        onError("", "no Group");
                    }
                } else {
                    onError("no data", "get");
                }
            }
        }.exec();
    }
}
