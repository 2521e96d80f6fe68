/*
 * Calls KCmdKt.playChannel and stopChannel directly and watches what follows. The installed
 * listeners record each callback in order, PlayService.getChData shows the data handed over, and
 * the application's shadow shows started services and broadcasts. The first channel takes the full
 * service path; the second, a file type 100 item, only reaches the 360 callback.
 */
package com.teldevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.drateza.obj.entity.ChannelEntity.Channel;
import com.drateza.obj.entity.ChannelEntity.Group;
import com.drateza.obj.entity.PlaySeq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import teldevia.com.play_module.ChData;
import teldevia.com.play_module.ItemType;
import teldevia.com.play_module.PlayService;
import teldevia.com.play_module.receivers.PlayServiceReceiver;

@RunWith(RobolectricTestRunner.class)
public class KCmdTest {

    /**
     * Sets only id, name, url and filetype; the name is "ch" followed by the id.
     */
    private static Channel channel(String id, String url, int filetype) {
        Channel c = new Channel();
        c.id = id;
        c.name = "ch" + id;
        c.url = url;
        c.filetype = filetype;
        return c;
    }

    /**
     * A channel becomes the service's channel data (radio for file type 1, not free when outside the
     * login, locked with a password, the group's play order), the player screen is readied, the click
     * is broadcast and the service is told to play; a Hami group asks for the Hami check first; a 360
     * item goes to the player's web view instead of the service.
     */
    @Test
    public void playChannel_handsTheChannelToThePlayService() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        KCmdKt.setCmdListener(new CmdListener() {
            // beforePlay reads the service's current channel data, so the recorded id shows
            // whether that data was already set when the callback ran.
            @Override
            public void beforePlay() {
                calls.add("before " + PlayService.getChData().id);
            }

            @Override
            public void toPlay360Video(Channel channel) {
                calls.add("360 " + channel.url);
            }
        });
        KCmdKt.setPlayCmdListener(new PlayCmdListener() {
            @Override
            public void verifyHami() {
                calls.add("hami");
            }
        });
        Group group = new Group();
        group.name = "Hami 頻道";
        group.playseq = "2";
        // A playseq of "2" on the current group becomes M3U8_ONLY, the same code mapping the
        // entity test checks.
        KConsKt.setCurrentGroup(group);

        Channel radio = channel("8", "http://radio/8.m3u8", 1);
        // With url2 empty, urlList holds only url.
        radio.url2 = "";
        radio.showAd = true;
        // A pwd_lock of 1 becomes isLock.
        radio.pwd_lock = 1;
        KCmdKt.playChannel(radio, "test");

        ChData data = PlayService.getChData();
        assertEquals(ItemType.RADIO, data.itemType);
        assertEquals(Arrays.asList("http://radio/8.m3u8"), data.urlList);
        assertEquals(PlaySeq.M3U8_ONLY, data.playSeq);
        assertFalse(data.free);
        assertTrue(data.isLock);
        // verifyHami comes first, and beforePlay already sees id 8, so the channel data is in
        // place before beforePlay runs.
        assertEquals(Arrays.asList("hami", "before 8"), calls);
        Intent started;
        // Intents without a component are skipped until the first one that has one, the play
        // service's start.
        do started = shadowOf(app).getNextStartedService();
        while (started.getComponent() == null); // the served SDKs' own implicit service intents
        assertEquals(PlayService.ACT_START_PLAY, started.getAction());
        boolean clicked = false;
        // The click broadcast may sit among others, so every sent broadcast is scanned for the
        // receiver action with the click action extra.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            clicked |= PlayServiceReceiver.RECEIVER_NAME.equals(i.getAction())
                    && i.getIntExtra(PlayServiceReceiver.KEY_ACTION, 0) == PlayServiceReceiver.ACT_ON_CLICK_CHANNEL;
        }
        assertTrue(clicked);

        calls.clear();
        KCmdKt.playChannel(channel("-7", "https://www.youtube.com/watch?v=x", 100), "test");
        // Only the 360 callback ran, with no verifyHami and no beforePlay, even though the same
        // group is still current.
        assertEquals(Arrays.asList("360 https://www.youtube.com/watch?v=x"), calls);
        assertNull(shadowOf(app).getNextStartedService());

        KCmdKt.stopChannel();
        // Stopping is also a service start, carrying the stop action.
        assertEquals(PlayService.ACT_STOP, shadowOf(app).getNextStartedService().getAction());
    }
}
