/*
 * Drives the 360 camera screen from app launch: the launcher opens the grid, the test checks the
 * 360 box and taps the first group, then works on VideoActivity2's containers through its UiMgr2.
 * Robolectric's media player shadow stands in for real playback. The test hands each camera tile
 * its texture and runs the main looper itself, so posted playback work happens. Checks read each
 * shadow's recorded data source and volume, the main view's x position, and the snapshot tile's
 * Timer object.
 */
package com.drateza.mucore.video2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;

import com.drateza.mucore.Cons;
import com.drateza.mucore.R;
import com.drateza.mucore.api.KMuGroup;
import com.drateza.mucore.launch.MuLauncher;
import com.drateza.mucore.main.MuMainActivity;
import com.drateza.obj.entity.ChannelEntity;
import com.sky.twgpub.tools.ScreenTools;
import com.teldevia.android.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Timer;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivity2Test {

    private static DataSource source(String url) {
        // The expected value for getDataSource, made from a camera's URL string.
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url));
    }

    /** U4: from the grid with the 360 box checked, as a user: camera tiles, a tap into the main view, full screen, the 360 view, leave. */
    @Test
    public void cameraScreenPlaysTilesAndSwitchesTheMainView() throws Exception {
        // MediaInfo(60000, 0) gives every data source a 60 000 ms duration and no preparation
        // delay, so players prepare at once for whatever URL the screen sets.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppHost host = AppHost.start();
        BackendServer.start().reset();
        host.launch(MuLauncher.class, new Intent(RuntimeEnvironment.getApplication(), MuLauncher.class));
        assertTrue(host.runUntil(Duration.ofSeconds(5), () -> host.current() instanceof MuMainActivity));
        // Checked before the tap, the box sends even the first, non-360 group to this screen.
        host.current().<CheckBox>findViewById(R.id.checkbox_360).setChecked(true);
        host.current().<GridView>findViewById(R.id.gridView).performItemClick(null, 0, 0);
        assertTrue(host.runUntil(Duration.ofSeconds(2), () -> host.current() instanceof VideoActivity2));
        VideoActivity2 activity = (VideoActivity2) host.current();
        UiMgr2 ui = activity.uiMgr;
        KMuGroup group = ui.group;

        // each camera tile plays url2, muted, once its texture is ready (Robolectric makes no
        // surfaces: the test hands them over as the device would)
        for (int i = 1; i < 5; i++) {
            VideoContainer2 tile = (VideoContainer2) ui.containers.get(i);
            // 90 by 160 is only a surface size. Containers 1 to 4 are the camera tiles; container
            // 0 is the snapshot tile.
            tile.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 90, 160);
        }
        // Playback starts from work posted to the main looper, so the looper is drained before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        VideoContainer2 tile2 = (VideoContainer2) ui.containers.get(2);
        assertTrue(tile2.isPlaying());
        assertEquals(source(group.getChannels().get(2).url2), shadowOf(tile2.getPlayer()).getDataSource());
        assertEquals(0f, shadowOf(tile2.getPlayer()).getLeftVolume(), 0f);

        // a tile that recovers from each error retries after the next one too
        for (int i = 0; i < 4; i++) {
            MediaPlayer failed = tile2.getPlayer();
            shadowOf(failed).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNotSame(failed, tile2.getPlayer());
            assertTrue(tile2.isPlaying());
        }

        // tapping it plays its url in the main view, with sound
        tile2.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoContainer2 main = (VideoContainer2) ui.containers.get(Cons.MAIN_VIDEO_INDEX);
        ChannelEntity.Channel camera2 = group.getChannels().get(2);
        assertEquals(camera2, main.getChannel());
        assertEquals(source(camera2.url), shadowOf(main.getPlayer()).getDataSource());
        assertEquals(1f, shadowOf(main.getPlayer()).getLeftVolume(), 0f);
        // At the first container offset the main view sits in its usual place, unlike the 360 step
        // below, where it moves to the screen's width.
        assertEquals(ui.containerOffset[0], main.getX(), 0f);

        // full screen stops the camera tiles and the snapshot polling, back brings them back
        VideoContainer2 tile3 = (VideoContainer2) ui.containers.get(3);
        ImgContainer snapshots = (ImgContainer) ui.containers.get(0);
        // A java.util.Timer cannot be rescheduled once cancelled, so restarted polling shows up as
        // a different Timer object.
        Timer polling = snapshots.timer;
        main.findViewById(R.id.fullscreen).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, main.getLayoutParams().width);
        // Full screen stretches the main view and stops the other camera tiles, checked here on
        // the third.
        assertFalse(tile3.isPlaying());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tile3.isPlaying());
        assertNotSame(polling, snapshots.timer);

        // the snapshot tile brings the 360 view back: the main view moves off screen
        ui.containers.get(0).getView().performClick();
        // An x equal to the screen width puts the main view's left edge at the screen's right
        // edge, out of sight.
        assertEquals(ScreenTools.getScreenWidth(activity), main.getX(), 0f);
        MediaPlayer pano = ((Video360Container2) ui.containers.get(Cons.MAIN_VIDEO_360_INDEX)).monoscopicView.getPlayer();
        assertTrue(pano.isPlaying());
        // The 360 view plays the first camera's url from the group the grid opened.
        assertEquals(source(group.getChannels().get(0).url), shadowOf(pano).getDataSource());

        // Back outside full screen asks for confirmation, and its positive button finishes the
        // screen.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
