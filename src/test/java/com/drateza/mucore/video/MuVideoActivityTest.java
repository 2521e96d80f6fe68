package com.drateza.mucore.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateza.mucore.Cons;
import com.drateza.mucore.ExitDialog;
import com.drateza.mucore.R;
import com.drateza.mucore.launch.MuLauncher;
import com.drateza.obj.entity.ChannelEntity;
import com.google.gson.JsonArray;
import com.teldevia.android.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MuVideoActivityTest {

    private static String uri(MVideo video) {
        return video.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** The tile's view that takes taps (it does once the tile is ready). */
    private static View tappable(ViewGroup tile) {
        for (int i = 0; i < tile.getChildCount(); i++)
            if (tile.getChildAt(i).hasOnClickListeners()) return tile.getChildAt(i);
        return null;
    }

    /** U3: the wall of the launcher's one group, driven as a user: watch, tap a tile, full screen, back, leave. */
    @Test
    public void wallPlaysFiveMutedTilesAndSwapsTheTappedOneIntoTheMainTile() throws Exception {
        AppHost host = AppHost.start();
        BackendServer backend = BackendServer.start();
        backend.reset();
        JsonArray groups = backend.data().getAsJsonArray("groups");
        groups.remove(groups.size() - 1); // only the live multi-view group: the launcher opens its wall
        host.launch(MuLauncher.class, new Intent(RuntimeEnvironment.getApplication(), MuLauncher.class));
        assertTrue(host.runUntil(Duration.ofSeconds(5), () -> host.current() instanceof MuVideoActivity));
        MuVideoActivity activity = (MuVideoActivity) host.current();
        UiMgr ui = activity.uiMgr;
        List<ChannelEntity.Channel> cameras = MuVideoActivity.group.getChannels();
        VideoContainer main = (VideoContainer) ui.get(Cons.MAIN_VIDEO_INDEX);

        // the five small tiles play url2 muted; once the chosen one (the first) is ready, the main
        // tile plays its url with sound
        for (int i = 1; i < 5; i++) {
            MVideo tile = ui.get(i).getVideoView();
            assertEquals(0f, tile.player.getVolume(), 0f);
            assertEquals(cameras.get(i).url2, uri(tile));
        }
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> main.getChannel() != null));
        assertEquals(backend.base() + "/live/mu401/index.m3u8", uri(main.video));
        assertEquals(1f, main.video.player.getVolume(), 0f);

        // a tap on a ready tile swaps it into the main tile
        VideoContainer tile2 = (VideoContainer) ui.get(2);
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> tappable(tile2) != null));
        tappable(tile2).performClick();
        assertEquals(cameras.get(2), main.getChannel());
        assertEquals(cameras.get(2).url, uri(main.video));
        assertNull(tile2.video.player);

        // full screen keeps only the main tile; back leaves full screen first
        RelativeLayout wall = activity.findViewById(R.id.main);
        main.findViewById(R.id.fullscreen).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, main.getLayoutParams().width);
        assertEquals(1, wall.getChildCount());
        activity.onBackPressed();
        assertEquals(6, wall.getChildCount());

        // then the exit dialog, whose OK leaves the wall
        activity.onBackPressed();
        ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exit_ok).performClick();
        host.run(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }

    /** A camera whose name ends in a dash plays with an empty name label. */
    @Test
    public void cameraNameEndingInADashGetsAnEmptyLabel() {
        VideoContainer tile = new VideoContainer(RuntimeEnvironment.getApplication());
        tile.init(1, null);
        ChannelEntity.Channel camera = new ChannelEntity.Channel();
        camera.name = "新聞一把抓-";
        camera.url2 = "";
        tile.play(camera, false, 0);
        assertEquals("[]", ((TextView) tile.findViewById(R.id.cam_name)).getText().toString());
    }
}
