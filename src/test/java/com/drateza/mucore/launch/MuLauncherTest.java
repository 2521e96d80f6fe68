/*
 * Robolectric tests of MuLauncher against a local BackendServer. Each test resets the backend's
 * data, may trim its groups, launches the launcher, and runs the host until another screen opens
 * or a dialog appears. The first test checks that two loaded groups open the grid and one group
 * opens the wall. The second checks that a failed load shows a dialog whose button exits.
 */
package com.drateza.mucore.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drateza.mucore.api.ChannelApi;
import com.drateza.mucore.api.KMuGroup;
import com.drateza.mucore.main.MuMainActivity;
import com.drateza.mucore.video.MuVideoActivity;
import com.google.gson.JsonArray;
import com.teldevia.android.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MuLauncherTest {
    AppHost host;
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The backend is reset both here and in tearDown, so groups trimmed by one test do not
        // reach the next.
        host = AppHost.start();
        backend = BackendServer.start();
        backend.reset();
    }

    @After
    public void tearDown() {
        backend.reset();
    }

    /** Keeps only the backend's groups whose name contains text. */
    private void keepGroups(String text) {
        JsonArray groups = backend.data().getAsJsonArray("groups");
        // Walks backwards so removing an entry does not shift the next one out of the loop.
        for (int i = groups.size() - 1; i >= 0; i--)
            if (!groups.get(i).getAsJsonObject().get("name").getAsString().contains(text)) groups.remove(i);
    }

    /** Starts the launcher and runs until it has opened the next screen. */
    private void launch() {
        int before = host.started.size();
        host.launch(MuLauncher.class, new Intent(RuntimeEnvironment.getApplication(), MuLauncher.class));
        // More than before + 1 means both the launcher and the screen it opens have started.
        assertTrue(host.runUntil(Duration.ofSeconds(5), () -> host.started.size() > before + 1));
    }

    @Test
    public void loadedGroupsOpenTheGridOrTheWall() {
        // a live and a replay multi-view group: the grid
        launch();
        assertTrue(host.current() instanceof MuMainActivity);
        // ChannelApi.channelList holds the loaded groups: the live group and the replay group.
        assertEquals(2, ChannelApi.channelList.size());
        KMuGroup live = ChannelApi.channelList.get(0);
        assertEquals("新聞一把抓", live.getName());
        assertEquals(6, live.getChannels().size());
        assertEquals(backend.base() + "/live/mu401/index.m3u8", live.getChannels().get(0).url);
        // The sixth channel's index is 5, so channel indexes count from zero.
        assertEquals(5, live.getChannels().get(5).index);

        // the live group alone: its wall
        keepGroups("多視角(直播)");
        launch();
        assertTrue(host.current() instanceof MuVideoActivity);
        assertEquals("新聞一把抓", ((KMuGroup) host.current().getIntent().getSerializableExtra("group")).getName());
    }

    @Test
    public void failedLoadShowsTheDialogWhoseButtonExits() {
        keepGroups("手機電視");
        host.launch(MuLauncher.class, new Intent(RuntimeEnvironment.getApplication(), MuLauncher.class));
        assertTrue(host.runUntil(Duration.ofSeconds(5), () -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("取得資料失敗, 請稍候再試", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Only the launcher itself has started; no next screen opened.
        assertEquals(1, host.started.size());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(Duration.ofMillis(200));
        // The positive button ends the app with exit status 0.
        assertEquals(0, host.exited.status);
    }
}
