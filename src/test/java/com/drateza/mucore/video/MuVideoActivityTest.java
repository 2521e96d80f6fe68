package com.drateza.mucore.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drateza.mucore.Cons;
import com.drateza.mucore.ExitDialog;
import com.drateza.mucore.MuTestData;
import com.drateza.mucore.R;
import com.drateza.mucore.api.KMuGroup;
import com.drateza.obj.entity.ChannelEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MuVideoActivityTest {

    private static String uri(MVideo video) {
        return video.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void wallPlaysFiveMutedTilesAndSwapsTheMainTile() {
        KMuGroup group = MuTestData.group("新聞一把抓", 6);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MuVideoActivity.class)
                .putExtra("group", group);
        ActivityController<MuVideoActivity> controller = Robolectric.buildActivity(MuVideoActivity.class, intent).setup();
        MuVideoActivity activity = controller.get();
        UiMgr ui = activity.uiMgr;

        for (int i = 0; i < 5; i++) {
            MVideo tile = ui.get(i).getVideoView();
            assertEquals(0f, tile.player.getVolume(), 0f);
            assertEquals(group.getChannels().get(i).url2, uri(tile));
        }
        VideoContainer main = (VideoContainer) ui.get(Cons.MAIN_VIDEO_INDEX);

        // tapping a tile plays its channel's url in the main tile, with sound
        VideoContainer tile2 = (VideoContainer) ui.get(2);
        tile2.onClick(tile2);
        ChannelEntity.Channel camera2 = group.getChannels().get(2);
        assertEquals(camera2, main.getChannel());
        assertEquals(camera2.url, uri(main.video));
        assertEquals(1f, main.video.player.getVolume(), 0f);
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
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
