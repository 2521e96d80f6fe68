package com.teldevia.android.db.channel_db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drateza.obj.entity.ChannelEntity.Channel;
import com.drateza.obj.entity.ChannelEntity.Group;
import com.google.gson.JsonArray;
import com.teldevia.android.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelDBTest {

    private static Channel channel(String id, String name, int pwdLock) {
        Channel c = new Channel();
        c.id = id;
        c.name = name;
        c.pwd_lock = pwdLock;
        return c;
    }

    private static Group group(String id, String name, Channel... channels) {
        Group g = new Group();
        g.id = id;
        g.name = name;
        g.channels = new ArrayList<>(Arrays.asList(channels));
        return g;
    }

    /** Search, adult list and id/name lookups over the cached catalogue, as the app uses them. */
    @Test
    public void lookupsOverTheCachedCatalogue() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Two groups: unlocked 101 and 102 in group 1, and 201 with pwd_lock 1 in group 2.
        ChannelDB.setData(new ArrayList<>(Arrays.asList(
                group("1", "手機電視", channel("101", "News Taipei", 0), channel("102", "Movie", 0)),
                group("2", "成人", channel("201", "Night news", 1)))));
        ChannelDB db = new ChannelDB();

        List<String> found = new ArrayList<>();
        // The search ignores case and spans groups, so NEWS matches News Taipei and Night news,
        // the locked 201 included.
        db.likeChannel(ctx, "NEWS", channels -> { for (Channel c : channels) found.add(c.id); }, "test");
        assertEquals(Arrays.asList("101", "201"), found);

        List<String> adult = new ArrayList<>();
        // Only 201 is expected, the catalogue's one channel with pwd_lock 1.
        db.getAdultChannelList(ctx, channels -> { for (Channel c : channels) adult.add(c.id); }, "test");
        assertEquals(Arrays.asList("201"), adult);

        Channel[] byId = new Channel[1];
        db.getChannelById(ctx, "102", "test", c -> byId[0] = c);
        assertEquals("Movie", byId[0].name);

        Group[] byGroupId = new Group[1];
        db.getGroupById(ctx, "2", "test", g -> byGroupId[0] = g);
        assertEquals("成人", byGroupId[0].name);

        // names must match whole
        Group[] byName = new Group[2];
        db.getGroupByName(ctx, "手機電視", g -> byName[0] = g, "test");
        // 手機 is only a prefix of 手機電視, so byName[1] must stay null.
        db.getGroupByName(ctx, "手機", g -> byName[1] = g, "test");
        assertEquals("1", byName[0].id);
        assertNull(byName[1]);
    }

    /** With no cache and a server answer without groups, a search and a lookup still answer. */
    @Test
    public void emptyLoad_stillAnswers() throws Exception {
        AppHost host = AppHost.start();
        BackendServer.start().reset();
        BackendServer.start().data().add("groups", new JsonArray());
        // A null cache makes the lookups fetch from the backend, so their answers come
        // asynchronously.
        ChannelDB.setData(null);
        Context ctx = RuntimeEnvironment.getApplication();
        List<Object> answers = new ArrayList<>();
        new ChannelDB().likeChannel(ctx, "NEWS", answers::add, "test");
        new ChannelDB().getChannelById(ctx, "101", "test", answers::add);
        // Gives the loads up to 10 seconds to deliver both answers.
        assertTrue(host.runUntil(Duration.ofSeconds(10), () -> answers.size() == 2));
        // The search gives an empty list and the id lookup gives null; the order of the two
        // answers is not checked.
        assertTrue(answers.contains(null) && answers.contains(new ArrayList<Channel>()));
        BackendServer.start().reset();
    }
}
