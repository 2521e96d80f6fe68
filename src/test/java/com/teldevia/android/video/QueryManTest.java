package com.teldevia.android.video;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.drateza.obj.entity.ChannelEntity.Channel;
import com.drateza.obj.entity.ChannelEntity.Group;
import com.teldevia.android.R;
import com.teldevia.android.db.channel_db.ChannelDB;
import com.teldevia.android.tools.SPman;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QueryManTest {

    private static Channel ch(String id, String name) {
        Channel c = new Channel();
        c.id = id;
        c.name = name;
        return c;
    }

    private static Group group(String name, Channel... channels) {
        Group g = new Group();
        g.name = name;
        g.channels = new ArrayList<>(Arrays.asList(channels));
        return g;
    }

    /**
     * Only channels of the match group are found; names starting with the keyword come first, then
     * names holding it inside, then names ending with it; unsubscribed ones carry the reward flag.
     */
    @Test
    public void search_ordersByKeywordPlace() {
        Context context = RuntimeEnvironment.getApplication();
        ChannelDB.setData(new ArrayList<>(Arrays.asList(
                group("手機頻道", ch("15", "CCTV9"), ch("12", "ACCT")),
                group(context.getString(R.string.match_channel_name),
                        ch("14", "BCCT"), ch("12", "ACCT"), ch("13", "ACCTV"), ch("11", "CCTV1")))));
        SPman.setLoginChannels(new HashSet<>(Collections.singletonList("12")));

        final List<String> names = new ArrayList<>();
        QueryMan.query(context, "CCT", new QueryMan.QueryListener() {
            @Override
            public void getQuery(List<Channel> lists) {
                for (Channel c : lists) {
                    names.add(c.name + (c.showAd ? "+ad" : ""));
                }
            }
        }, "test");

        assertEquals(Arrays.asList("CCTV1+ad", "ACCTV+ad", "ACCT", "BCCT+ad"), names);
    }
}
