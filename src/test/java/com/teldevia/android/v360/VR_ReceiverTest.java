package com.teldevia.android.v360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.drateza.obj.entity.ChannelEntity.Channel;
import com.teldevia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VR_ReceiverTest {

    /**
     * A 360 item (file type 100) tapped in a list reaches the main screen's receiver, whose player
     * screen plays its YouTube embed page and reports its id while shown.
     */
    @Test
    public void request360_opensThePlayerScreen() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> requests = new ArrayList<>();
        new VR_Receiver() {
            @Override
            protected void onPlay360(String url, String name, String id) {
                Intent intent = new Intent(app, Video360Activity.class);
                intent.putExtra("url", url);
                intent.putExtra("name", name);
                intent.putExtra("id", id);
                requests.add(intent);
            }
        }.register(app);
        Channel live = new Channel();
        Channel video = new Channel();
        video.filetype = 100;
        video.id = "-7";
        video.name = "VR";
        video.url = "https://www.youtube.com/watch?v=abc&t=3";
        assertFalse(VR_Receiver.is360(live));
        assertTrue(VR_Receiver.is360(video));

        VR_Receiver.startVR(video);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, requests.size());

        ActivityController<Video360Activity> screen = Robolectric.buildActivity(Video360Activity.class, requests.get(0)).setup();
        WebView web = screen.get().findViewById(R.id.webview);
        assertEquals("https://www.youtube.com/embed/abc", shadowOf(web).getLastLoadedUrl());
        assertEquals("-7", Video360Activity.playId);
        screen.pause();
        assertNull(Video360Activity.playId);
    }
}
