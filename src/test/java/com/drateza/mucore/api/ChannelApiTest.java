package com.drateza.mucore.api;

import static org.junit.Assert.assertEquals;

import com.drateza.obj.entity.ChannelEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelApiTest {

    @Test
    public void urlTypeFollowsThePathMarker() {
        assertEquals(UrlType._360, ChannelApi.urlType("http://h/360/vod1/a.m3u8"));
        assertEquals(UrlType.VOD, ChannelApi.urlType("http://h/vod2/a.m3u8"));
        assertEquals(UrlType.LIVE_R, ChannelApi.urlType("http://h/liveR/a.m3u8"));
        assertEquals(UrlType.LIVE, ChannelApi.urlType("http://h/live/a.m3u8"));
        assertEquals(UrlType.NON, ChannelApi.urlType("http://h/cam/a.m3u8"));
        assertEquals(UrlType.NON, ChannelApi.urlType(""));

        // a channel is judged by url2 only when url is empty and the 360 form is not asked for
        ChannelEntity.Channel channel = new ChannelEntity.Channel();
        channel.url2 = "http://h/live/b.m3u8";
        assertEquals(UrlType.LIVE, ChannelApi.urlType(channel, false));
        assertEquals(UrlType.NON, ChannelApi.urlType(channel, true));
        assertEquals(UrlType.NON, ChannelApi.urlType(null, false));
    }
}
