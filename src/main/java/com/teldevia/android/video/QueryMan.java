/*
 * Runs a channel search as two chained asynchronous database calls: a keyword lookup of channels,
 * then a lookup of one group by a fixed name string. Only channels found by both calls are
 * returned, and each is flagged for ads when its id is not a saved login channel id. The listener
 * is called from the second callback, so callers get the result later, not on return. The caller's
 * tag labels only the first call; the second uses a fixed tag built from the class name.
 */
package com.teldevia.android.video;

import android.content.Context;

import com.drateza.obj.entity.ChannelEntity;
import com.teldevia.android.R;
import com.teldevia.android.db.channel_db.ChannelDB;
import com.teldevia.android.tools.SPman;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class QueryMan {
    public static void query(final Context context, final String keyword, final QueryListener listener, final String tag) {
        new ChannelDB().likeChannel(context, keyword, new ChannelDB.GetChannelsListener() {

            @Override
            public void done(List<ChannelEntity.Channel> result) {
                matchChannels(context, keyword, listener, result, tag);
            }
        }, tag);
    }


    /**
     * Intersects the keyword hits with the channels of the matching group, sets showAd, orders the
     * result, and always ends by calling the listener once.
     */
    private static void matchChannels(final Context context, final String keyword, final QueryListener listener, final List<ChannelEntity.Channel> lists, String tag){
        // Indexes the keyword hits by id. A later hit with the same id overwrites an earlier one.
        final HashMap<String, ChannelEntity.Channel> channels = new HashMap<>();
        for (ChannelEntity.Channel channel : lists) {
            channels.put(channel.id, channel);
        }
        new ChannelDB().getGroupByName(context, context.getString(R.string.match_channel_name), new ChannelDB.GetGroupListener() {
                    @Override
                    public void done(ChannelEntity.Group group) {
                        // A missing group, or a group without a channel list, still calls the
                        // listener, with an empty list.
                        if (group == null || group.channels == null) {
                            listener.getQuery(new ArrayList<ChannelEntity.Channel>());
                            return;
                        }
                        Set<String> loginChannelIds = SPman.getLoginChannelIds();
                        Set<String> subscribes = new HashSet<>();
                        List<ChannelEntity.Channel> result = new ArrayList<>();
                        // Collects the group's distinct channel ids.
                        for (ChannelEntity.Channel channel : group.channels) {
                            if (subscribes.contains(channel.id)) {
                                continue;
                            }
                            subscribes.add(channel.id);
                        }
                        List<String> matched = new ArrayList<>();
                        // Keeps only group ids that the keyword also matched, taking the channel
                        // object from the keyword results. Iteration follows the HashSet, so the
                        // order here matches neither input list.
                        for (String id : subscribes) {
                            if (channels.containsKey(id) && !matched.contains(id)) {
                                matched.add(id);
                                ChannelEntity.Channel channel = channels.get(id);
                                // The flag is written onto the channel object itself, and that
                                // same object is what the listener receives.
                                channel.showAd = !loginChannelIds.contains(id);
                                result.add(channel);
                            }
                        }
                        // Names starting with the keyword come first, names ending with it last
                        if (keyword.length() > 0) {
                            // TreeMaps sort by name, then id, so channels with the same name are
                            // all kept. E.g. keyword "CCT": "CCTV1" goes first, "ACCT" last,
                            // "ACCTV" in the middle.
                            TreeMap<String, ChannelEntity.Channel> begin = new TreeMap<>();
                            TreeMap<String, ChannelEntity.Channel> notContains = new TreeMap<>();
                            TreeMap<String, ChannelEntity.Channel> end = new TreeMap<>();
                            for (ChannelEntity.Channel channel : result) {
                                if (channel.name.startsWith(keyword)) {
                                    // A name that both starts and ends with the keyword lands in
                                    // begin. Because \0 sorts below every other character,
                                    // "CCTV\0a" sorts before "CCTV1\0b", so a shorter name comes
                                    // before its longer extensions.
                                    begin.put(channel.name + "\0" + channel.id, channel);
                                } else if(channel.name.endsWith(keyword)) {
                                    end.put(channel.name + "\0" + channel.id, channel);
                                } else {
                                    notContains.put(channel.name + "\0" + channel.id, channel);
                                }
                            }
                            result.clear();
                            result.addAll(begin.values());
                            result.addAll(notContains.values());
                            result.addAll(end.values());
                        }
                        // With an empty keyword the sort is skipped and the HashSet order is
                        // returned as is.
                        listener.getQuery(result);
                    }
                },
                QueryMan.class.getSimpleName() + " 0");
    }

    /**
     * Receives the final list, which may be empty.
     */
    public interface QueryListener {
        void getQuery(List<ChannelEntity.Channel> lists);
    }
}
