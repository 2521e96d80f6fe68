/*
 * Drives the group grid from app launch: each test goes through MuLauncher and waits until
 * MuMainActivity is in front, then acts on its tiles. A tap never starts the target screen; tap
 * reads the intent the grid asked for from the activity's shadow, and the test checks its class
 * and extras. Some tests first change shared state, either the backend's channel data or the
 * static ChannelApi.channelList, and later checks depend on those changes.
 */
package com.drateza.mucore.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateza.mucore.GroupDialog;
import com.drateza.mucore.R;
import com.drateza.mucore.api.ChannelApi;
import com.drateza.mucore.api.KMuGroup;
import com.drateza.mucore.launch.MuLauncher;
import com.drateza.mucore.video.MuVideoActivity;
import com.drateza.mucore.video2.VideoActivity2;
import com.teldevia.android.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The group grid the launcher opens for the backend's two multi-view groups (live, replay). */
@RunWith(RobolectricTestRunner.class)
public class MuMainActivityTest {
    AppHost host;
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        backend = BackendServer.start();
        backend.reset();
    }

    private MuMainActivity openGrid() {
        // The grid is reached through the launcher, as a user would reach it. runUntil steps the
        // looper for up to five seconds, starting each activity the app asks for, until the grid
        // is in front.
        host.launch(MuLauncher.class, new Intent(RuntimeEnvironment.getApplication(), MuLauncher.class));
        assertTrue(host.runUntil(Duration.ofSeconds(5), () -> host.current() instanceof MuMainActivity));
        return (MuMainActivity) host.current();
    }

    private static Intent tap(MuMainActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridView);
        // Position serves as both the child index and the adapter position. That holds while every
        // tile is laid out from the top, as with the two or three tiles here.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        // getNextStartedActivity takes the intent off the shadow's queue, so each tap sees only
        // its own intent; null means the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The tile's icon came in from the group's first camera icon (Picasso's drawable replaced the default). */
    private static boolean loaded(View tile) {
        Drawable icon = ((ImageView) tile.findViewById(R.id.ic)).getDrawable();
        // Compared by simple class name, so the test needs no reference to Picasso's drawable
        // type; a null drawable or the layout's default counts as not loaded yet.
        return icon != null && icon.getClass().getSimpleName().equals("PicassoDrawable");
    }

    /** U2: icons and names; a tap opens the wall, or the 360 screen for a 360 group or with the box checked. */
    @Test
    public void gridOpensTheWallOrThe360ScreenAndKeepsTheCheckbox() {
        // the replay group's first camera made a 360 stream
        backend.data().getAsJsonObject("channels").getAsJsonObject("411")
                .addProperty("url", backend.base() + "/360/mu411/index.m3u8");
        MuMainActivity activity = openGrid();
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(2, grid.getChildCount());
        assertEquals("新聞一把抓重播", ((TextView) grid.getChildAt(1).findViewById(R.id.tvChName)).getText().toString());
        // Icons arrive from the network after layout, so the test waits up to five seconds for
        // both tiles while the host runs the looper.
        assertTrue(host.runUntil(Duration.ofSeconds(5), () -> loaded(grid.getChildAt(0)) && loaded(grid.getChildAt(1))));

        // With the box unchecked, the live group opens the wall and travels as the serializable
        // "group" extra.
        Intent wall = tap(activity, 0);
        assertEquals(MuVideoActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals("新聞一把抓", ((KMuGroup) wall.getSerializableExtra("group")).getName());
        // The replay group opens the 360 screen because of the /360/ URL its first camera was
        // given above.
        assertEquals(VideoActivity2.class.getName(), tap(activity, 1).getComponent().getClassName());

        ((CheckBox) activity.findViewById(R.id.checkbox_360)).setChecked(true);
        // Once checked, the box overrides the group: even the live group now opens the 360 screen.
        assertEquals(VideoActivity2.class.getName(), tap(activity, 0).getComponent().getClassName());

        // the box is kept for the next visit, where a group with no cameras gets a tile that only
        // says so; long press opens nothing outside debug builds
        ChannelApi.channelList.add(new KMuGroup("空"));
        // A fresh grid is built outside the host; it shows the kept checkbox state and all three
        // groups of channelList, the third being the empty one just added.
        MuMainActivity next = Robolectric.buildActivity(MuMainActivity.class).setup().get();
        assertTrue(((CheckBox) next.findViewById(R.id.checkbox_360)).isChecked());
        // This test leaves FLAG_DEBUGGABLE unset, so the earlier grid has no long-press listener.
        assertNull(grid.getOnItemLongClickListener());
        host.run(Duration.ofMillis(200));
        // The tap on the third tile, the empty group, starts nothing and shows a toast instead.
        assertNull(tap(next, 2));
        assertEquals("無頻道", ShadowToast.getTextOfLatestToast());
    }

    /** U5: in a debug build a long press lists the group's links, 360 ones highlighted. */
    @Test
    public void debugLongPressShowsTheGroupLinks() {
        // The flag is set before openGrid, so the grid created afterwards sees a debug build and
        // has a long-press listener to call.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        MuMainActivity activity = openGrid();
        GridView grid = activity.findViewById(R.id.gridView);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);

        GroupDialog dialog = (GroupDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.listView);
        assertEquals(6, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(backend.base() + "/live/mu401/index.m3u8", ((TextView) first.findViewById(R.id.t0)).getText().toString());
        // Ordinary links are gray; the sixth row holds a /360/ link and is drawn in the accent
        // color instead.
        assertEquals(Color.GRAY, ((TextView) first.findViewById(R.id.t0)).getCurrentTextColor());
        TextView pano = list.getAdapter().getView(5, null, list).findViewById(R.id.t0);
        assertEquals(backend.base() + "/360/mu406/index.m3u8", pano.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorAccent), pano.getCurrentTextColor());
    }

    /** The group strip: web icons load, a long press opens the dialog alone, a tile reused for an empty group opens nothing. */
    @Test
    public void groupStripLoadsIconsAndOpensOnlyItsOwnGroup() {
        MuMainActivity activity = openGrid();
        // A copy, so adding the empty group leaves the shared static channelList untouched.
        List<KMuGroup> groups = new ArrayList<>(ChannelApi.channelList);
        groups.add(new KMuGroup("空"));
        List<KMuGroup> opened = new ArrayList<>();
        // The strip is tested on its own: it replaces the activity's content so it is attached and
        // laid out, and its callback records each group it opens.
        MuGroupRecycler strip = new MuGroupRecycler(activity);
        strip.set(groups, (pos, group) -> opened.add(group));
        activity.setContentView(strip);
        assertTrue(host.runUntil(Duration.ofSeconds(5), () -> strip.getChildCount() > 0 && loaded(strip.getChildAt(0))));

        View icon = strip.getChildAt(0).findViewById(R.id.ic);
        // A real long press: the touch goes down, the looper runs for a full second, longer than
        // Android's long-press timeout, and then the finger lifts at the same point.
        long down = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        host.run(Duration.ofSeconds(1));
        icon.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        host.run(Duration.ofMillis(200));
        assertTrue(ShadowDialog.getLatestDialog() instanceof GroupDialog);
        // The lift after the long press did not count as a tap, so the callback stayed silent.
        assertTrue(opened.isEmpty());

        // Rebinding holder 0 with position 2 gives the on-screen tile the empty group, as
        // recycling would; a click on the same icon view then opens nothing.
        strip.getAdapter().onBindViewHolder(strip.findViewHolderForAdapterPosition(0), 2);
        icon.performClick();
        assertTrue(opened.isEmpty());
    }
}
