/*
 * Drives ChangeChannelGroupReceiver directly with position intents over fixed channel data, login
 * groups, login channel ids and one 360 video. It then reads the merged current group back from
 * KConsKt. The receiver subclass and the static listener both append to one event list, so the
 * order of their calls is checked too. The locked-group case depends on SettingsKt's pwdAgain
 * flag, which setUp turns on before every test.
 */
package com.teldevia.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.drateza.obj.entity.ChannelEntity.Channel;
import com.drateza.obj.entity.ChannelEntity.Group;
import com.google.gson.Gson;
import com.teldevia.android.KConsKt;
import com.teldevia.android.api.entity.LoginEntity;
import com.teldevia.android.api.entity._360Entity;
import com.teldevia.android.db.channel_db.ChannelDB;
import com.teldevia.android.tools.SPman;
import com.teldevia.android.video.ActionBarTabEnum;
import com.teldevia.base.SettingsKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChangeChannelGroupReceiverTest {
    private final List<String> events = new ArrayList<>();
    private Context context;
    private ChangeChannelGroupReceiver receiver;

    private static Channel ch(String id, String name, String num, int pwdLock) {
        Channel c = new Channel();
        c.id = id;
        c.name = name;
        c.num = num;
        c.pwd_lock = pwdLock;
        return c;
    }

    private static Group group(String name, Channel... channels) {
        Group g = new Group();
        g.name = name;
        g.channels = new ArrayList<>(Arrays.asList(channels));
        return g;
    }

    private static LoginEntity.Group login(String name, String playseq) {
        LoginEntity.Group g = new LoginEntity.Group();
        g.name = name;
        g.playseq = playseq;
        return g;
    }

    /**
     * Renders each channel of the current group as number:id, with +ad when showAd is set; a null
     * number prints as null, as in the second test.
     */
    private List<String> current() {
        List<String> out = new ArrayList<>();
        for (Channel c : KConsKt.getCurrentGroup().channels) {
            out.add(c.num + ":" + c.id + (c.showAd ? "+ad" : ""));
        }
        return out;
    }

    /**
     * Calls onReceive directly rather than sending a broadcast; the assertions read the results
     * right after it returns.
     */
    private void switchTo(int position) {
        Intent intent = new Intent(ChangeChannelGroupReceiver.class.getSimpleName());
        intent.putExtra("position", position);
        receiver.onReceive(context, intent);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        String match = context.getString(com.teldevia.android.R.string.match_channel_name);
        ChannelDB.setData(new ArrayList<>(Arrays.asList(
                group("手機頻道", ch("1", "A", "00", 0), ch("2", "B", "01", 0), ch("3", "C", "05", 0)),
                group("hami頻道", ch("5", "H", "06", 0)),
                group("成人", ch("7", "Z", "09", 1)),
                group(match, ch("91", "A", "02", 0), ch("92", "X", "04", 0)))));
        SPman.setLoginGroups(Arrays.asList(login("手機頻道", "2"), login("hami頻道", "3"), login("成人", "2")));
        SPman.setLoginChannels(new HashSet<>(Arrays.asList("1", "5")));
        // Gson's lenient parsing accepts the unquoted keys and single quotes. This one video is
        // what heads a switched group, with -7 as number and id and file type 100.
        KConsKt.set_360Entity(new Gson().fromJson(
                "{data:[{videos:[{id:1,name:'V',url:'https://www.youtube.com/watch?v=x',icon:'i',auth:0,seq:'7'}]}]}",
                _360Entity.class));
        SettingsKt.setPwdAgain(true);
        receiver = new ChangeChannelGroupReceiver(context) {
            @Override
            protected void onGroupSwitched(int position) {
                events.add("switched " + position);
            }
        };
        // listener is static, so each setUp replaces whatever an earlier test left there.
        ChangeChannelGroupReceiver.listener = new ChangeChannelGroupReceiver.ChangeChannelGroupListener() {
            @Override
            public void showDialog(int position) {
                events.add("password " + position);
            }

            @Override
            public void onGroupChanged(int position, ActionBarTabEnum type) {
                events.add(type + " " + position);
            }
        };
    }

    /**
     * The selected group's channels are ordered by their number in the match group (A: 02, not its own
     * 00), the others by their own number; channels only in the match group join only hami/體驗 groups; 360 videos are added as
     * file type 100; channels outside the login's channel ids show the reward flag.
     */
    @Test
    public void channelSwitch_mergesWithTheMatchGroup() {
        switchTo(0);
        // Channel 1 (A) takes the match group's 02 for A, so it sorts after B's 01 and before C's
        // 05 while still showing 00. Channels 2 and 3 are outside the login ids {1, 5} and so
        // carry +ad.
        assertEquals(Arrays.asList("-7:-7", "01:2+ad", "00:1", "05:3+ad"), current());
        assertEquals("2", KConsKt.getCurrentGroup().playseq);
        assertEquals(100, KConsKt.getCurrentGroup().channels.get(0).filetype);
        // The listener's TV callback comes before onGroupSwitched.
        assertEquals(Arrays.asList("TV 0", "switched 0"), events);

        events.clear();
        switchTo(1);
        // 91 and 92 exist only in the match group and join hami頻道 by their own numbers 02 and 04;
        // channel 5 is a login id, so only it lacks +ad.
        assertEquals(Arrays.asList("-7:-7", "02:91+ad", "04:92+ad", "06:5"), current());
        assertEquals(Arrays.asList("TV 1", "switched 1"), events);
    }

    /** Numbers sort as numbers (9 before 10); a channel without a number goes last. */
    @Test
    public void channelSwitch_numericOrderAndNoNumber() {
        ChannelDB.setData(new ArrayList<>(Arrays.asList(
                group("手機頻道", ch("1", "A", "10", 0), ch("2", "B", null, 0), ch("3", "C", "9", 0)),
                group(context.getString(com.teldevia.android.R.string.match_channel_name), ch("91", "X", "04", 0)))));
        switchTo(0);
        // As text, 10 would sort before 9; here 9 comes first and channel 2's null number goes
        // last. The match group's 91 stays out of 手機頻道.
        assertEquals(Arrays.asList("-7:-7", "9:3+ad", "10:1", "null:2+ad"), current());
        assertEquals(Arrays.asList("TV 0", "switched 0"), events);
    }

    /** A locked group asks for the password and stays unselected until the password has passed. */
    @Test
    public void lockedGroup_asksPasswordFirst() {
        switchTo(0);
        events.clear();
        // 成人 holds a channel with pwd_lock 1; with pwdAgain on, only the password request is made
        // and the current group remains 手機頻道 from the first switch.
        switchTo(2);
        assertEquals(Arrays.asList("password 2"), events);
        assertEquals("手機頻道", KConsKt.getCurrentGroup().name);

        // With pwdAgain off the same switch goes through; contains is used because only the TV
        // event is checked here.
        SettingsKt.setPwdAgain(false);
        events.clear();
        switchTo(2);
        assertEquals("成人", KConsKt.getCurrentGroup().name);
        assertTrue(events.contains("TV 2"));
    }
}
