/*
 * Builds the navigation drawer in a Robolectric activity from three login groups. It then checks
 * the rows the drawer lays out and the default group index it stores through SPman. It also checks
 * how a tapped row reaches both the listener and a broadcast for ChangeChannelGroupReceiver.
 */
package com.teldevia.android.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldevia.android.R;
import com.teldevia.android.api.entity.LoginEntity;
import com.teldevia.android.receiver.ChangeChannelGroupReceiver;
import com.teldevia.android.tools.SPman;
import com.teldevia.base.KBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationViewTest {

    /**
     * Each channel is a bare default-constructed entity, so only the list size matters: it is the
     * count a row shows in brackets, as in 體驗頻道 (1).
     */
    private static LoginEntity.Group group(String name, int channels) {
        LoginEntity.Group g = new LoginEntity.Group();
        g.name = name;
        g.channels = new ArrayList<>();
        for (int i = 0; i < channels; i++) {
            g.channels.add(new LoginEntity.Channel());
        }
        return g;
    }

    /**
     * The drawer lists the login groups with their channel counts, keeps the last 手機 group as the
     * default group, and a tapped group is announced to the channel-group switch.
     */
    @Test
    public void drawer_listsLoginGroupsAndSwitchesGroup() {
        KBaseActivity activity = Robolectric.buildActivity(KBaseActivity.class).setup().get();
        // Collects every position given to onProductClicked, so the check below also proves the
        // tap was reported exactly once.
        final List<Integer> clicked = new ArrayList<>();
        NavigationView nav = new NavigationView(activity);
        nav.initView(new NavigationView.FunListener() {
            @Override
            public void onFunClicked(NavigationView.NavigationEnum enums) {
            }

            @Override
            public void onProductClicked(int position) {
                clicked.add(position);
            }
        }, activity, Arrays.asList(group("手機頻道", 2), group("體驗頻道", 1), group("手機電視", 3)), false);

        LinearLayout rows = nav.findViewById(R.id.id_product_container);
        // Four children for three groups, and group 1 sits at child 2, so each group row is one
        // place after its group index.
        assertEquals(4, rows.getChildCount());
        assertEquals("體驗頻道 (1)", ((TextView) rows.getChildAt(2).findViewById(R.id.tvName)).getText().toString());
        // Both 手機頻道 (index 0) and 手機電視 (index 2) contain 手機, and 2 is the one stored.
        assertEquals(2, SPman.getDefaultGroupIndex());

        rows.getChildAt(2).performClick();
        assertEquals(Arrays.asList(1), clicked);
        // get(0) is the first broadcast the application sent in this test, the one the tap sent;
        // its position extra is the group index 1, not the child index 2.
        Intent sent = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(ChangeChannelGroupReceiver.class.getSimpleName(), sent.getAction());
        assertEquals(1, sent.getIntExtra("position", -1));
    }
}
