package com.drateza.mucore.launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.drateza.mucore.MuTestData;
import com.drateza.mucore.api.ChannelApi;
import com.drateza.mucore.api.KMuGroup;
import com.drateza.mucore.main.MuMainActivity;
import com.drateza.mucore.video.MuVideoActivity;
import com.drateza.obj.entity.ChannelEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MuCoreTest {
    static final String MAIN = MuTestData.HOST + "live/main1.m3u8";

    /** The backend's form of a url: 8 characters put in at index 12, then Base64. */
    private static String backendForm(String url) {
        return Base64.encodeToString((url.substring(0, 12) + "________" + url.substring(12)).getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void appGroupOpensTheWallEveryTimeAndSeveralOpenTheGrid() {
        ChannelEntity.Channel other = MuTestData.channel(0, "", MuTestData.HOST + "live/other.m3u8");
        other.name = "綜合台";
        ChannelEntity.Channel camera = MuTestData.channel(1, backendForm(MAIN), MuTestData.HOST + "live/sub1.m3u8");
        // as the app's ChannelApi makes its multi-view group
        KMuGroup appGroup = new KMuGroup("新聞一把抓", new ArrayList<>(Arrays.asList(other, camera)));
        appGroup.filterByName("新聞一把抓");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // opened, then opened again once the app's wait is over
        for (int opening = 0; opening < 2; opening++) {
            MuCoreKt.startMuVideos(activity, Collections.singletonList(appGroup));
            Intent wall = shadowOf(activity).getNextStartedActivity();
            assertEquals(MuVideoActivity.class.getName(), wall.getComponent().getClassName());
            KMuGroup shown = (KMuGroup) wall.getSerializableExtra("group");
            assertEquals(1, shown.getChannels().size());
            assertEquals(MAIN, shown.getChannels().get(0).url);
        }
        assertEquals(backendForm(MAIN), camera.url);

        MuCoreKt.startMuVideos(activity, Arrays.asList(appGroup, appGroup));
        assertEquals(MuMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, ChannelApi.channelList.size());
    }
}
