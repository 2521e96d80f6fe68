package com.drateza.mucore;

import com.drateza.mucore.api.KMuGroup;
import com.drateza.obj.entity.ChannelEntity;

/** Multi-view groups for the module's tests. */
public final class MuTestData {
    public static final String HOST = "http://127.0.0.1:8765/";

    /** Camera i: url is what the main tile plays, url2 what the small tiles play. */
    public static ChannelEntity.Channel channel(int i, String url, String url2) {
        ChannelEntity.Channel c = new ChannelEntity.Channel();
        c.name = "新聞一把抓-CAM" + i;
        c.url = url;
        c.url2 = url2;
        c.icon = HOST + "icon" + i + ".png";
        c.index = i;
        return c;
    }

    public static KMuGroup group(String name, int n) {
        KMuGroup group = new KMuGroup(name);
        for (int i = 0; i < n; i++)
            group.addChannel(channel(i, HOST + "live/main" + i + ".m3u8", HOST + "live/sub" + i + ".m3u8"));
        return group;
    }
}
