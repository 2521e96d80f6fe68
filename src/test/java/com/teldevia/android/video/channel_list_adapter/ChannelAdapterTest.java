package com.teldevia.android.video.channel_list_adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.widget.FrameLayout;

import com.drateza.obj.entity.ChannelEntity.Channel;
import com.teldevia.android.PicassoRecorder;
import com.teldevia.android.video.ActionBarTabEnum;
import com.teldevia.base.KBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterTest {

    private static Channel channel(String id, String icon) {
        Channel c = new Channel();
        c.id = id;
        c.name = "ch" + id;
        c.num = id;
        c.icon = icon;
        return c;
    }

    /** A channel icon is either an address or the Base64 text of one. */
    @Test
    public void channelIcon_plainOrBase64Address() throws Exception {
        KBaseActivity activity = Robolectric.buildActivity(KBaseActivity.class).setup().get();
        final PicassoRecorder images = PicassoRecorder.install(activity);
        String encoded = Base64.encodeToString("http://img/2.png".getBytes(), Base64.NO_WRAP);
        ChannelAdapter adapter = new ChannelAdapter(activity, ActionBarTabEnum.TV,
                Arrays.asList(channel("1", "http://img/1.png"), channel("2", encoded)), null);
        FrameLayout parent = new FrameLayout(activity);
        adapter.getView(0, null, parent);
        adapter.getView(1, null, parent);

        assertTrue(PicassoRecorder.await(() -> images.uris.size() == 2));
        assertTrue(images.uris.containsAll(Arrays.asList("http://img/1.png", "http://img/2.png")));
        assertEquals(2, images.uris.size());
    }
}
