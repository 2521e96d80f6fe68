package com.drateza.mucore.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateza.mucore.GroupDialog;
import com.drateza.mucore.MuTestData;
import com.drateza.mucore.R;
import com.drateza.mucore.api.ChannelApi;
import com.drateza.mucore.api.KMuGroup;
import com.drateza.mucore.video.MuVideoActivity;
import com.drateza.mucore.video2.VideoActivity2;
import com.teldevia.android.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MuMainActivityTest {
    KMuGroup news;
    KMuGroup vr;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        news = MuTestData.group("新聞一把抓", 5);
        vr = MuTestData.group("360", 2);
        vr.getChannels().get(0).url = MuTestData.HOST + "360/pano.m3u8";
        vr.getChannels().get(1).url2 = "";
        ChannelApi.channelList = Arrays.asList(news, vr);
    }

    private Intent tap(MuMainActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridView);
        grid.performItemClick(null, position, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void gridOpensTheWallOrThe360ScreenAndKeepsTheCheckbox() {
        ActivityController<MuMainActivity> controller = Robolectric.buildActivity(MuMainActivity.class).setup();
        MuMainActivity activity = controller.get();
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        View tile = grid.getAdapter().getView(1, null, grid);
        assertEquals("360", ((TextView) tile.findViewById(R.id.tvChName)).getText().toString());

        Intent wall = tap(activity, 0);
        assertEquals(MuVideoActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals(news, wall.getSerializableExtra("group"));
        // a group whose first camera is a 360 stream always opens the 360 screen
        assertEquals(VideoActivity2.class.getName(), tap(activity, 1).getComponent().getClassName());

        ((CheckBox) activity.findViewById(R.id.checkbox_360)).setChecked(true);
        assertEquals(VideoActivity2.class.getName(), tap(activity, 0).getComponent().getClassName());

        // the box is kept for the next visit
        MuMainActivity next = Robolectric.buildActivity(MuMainActivity.class).setup().get();
        assertTrue(((CheckBox) next.findViewById(R.id.checkbox_360)).isChecked());
        // long press opens nothing outside debug builds
        assertNull(grid.getOnItemLongClickListener());
    }

    @Test
    public void debugLongPressShowsTheGroupLinks() {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        MuMainActivity activity = Robolectric.buildActivity(MuMainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0);

        GroupDialog dialog = (GroupDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        TextView url = first.findViewById(R.id.t0);
        assertEquals(MuTestData.HOST + "360/pano.m3u8", url.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorAccent), url.getCurrentTextColor());
        TextView url2 = list.getAdapter().getView(1, null, list).findViewById(R.id.t1);
        assertEquals("無連結", url2.getText().toString());
        assertEquals(Color.GRAY, url2.getCurrentTextColor());
    }
}
