package com.drateza.mucore.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateza.mucore.api.KMuGroup;
import com.drateza.mucore.video.MuVideoActivity;
import com.google.gson.JsonArray;
import com.teldevia.android.AppHost;
import com.teldevia.android.MainActivity;
import com.teldevia.android.launch.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

import backend.BackendServer;

/** P10: the main app's multi-view channel opens the mucore wall (MuCoreKt.startMuVideos). */
@RunWith(RobolectricTestRunner.class)
public class MuCoreTest {

    private static View find(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the text's row, or the view beside it that takes the row's taps (a grid cell's mask). */
    private static void tap(AppHost host, View root, String prefix) {
        View v = find(root, prefix);
        if (v == null) throw new AssertionError("no " + prefix + " in\n" + AppHost.texts(root));
        for (View up = v; !up.performClick(); up = (View) up.getParent()) {
            ViewGroup row = (ViewGroup) up.getParent();
            for (int i = 0; i < row.getChildCount(); i++)
                if (row.getChildAt(i).hasOnClickListeners() && row.getChildAt(i).performClick()) {
                    host.run(Duration.ofMillis(500));
                    return;
                }
        }
        host.run(Duration.ofMillis(500));
    }

    @Test
    public void hamiGroupsMultiViewChannelOpensTheWallThenWaits() throws Exception {
        ShadowBuild.setModel("Pixel 7"); // a Hami subscriber in the stand-in's data: the Hami group is his
        AppHost host = AppHost.start();
        BackendServer backend = BackendServer.start();
        backend.reset();
        backend.data().getAsJsonObject("adlist").add("index", new JsonArray());
        host.launch(InitActivity.class, new Intent());
        assertTrue(host.runUntil(Duration.ofSeconds(40), () -> host.current() instanceof MainActivity));
        MainActivity main = (MainActivity) host.current();
        View root = main.getWindow().getDecorView();

        // the drawer's Hami group, then its first channel: the 多視角 group's 新聞一把抓 entry
        tap(host, root, "Hami專區");
        tap(host, root, "新聞一把抓");
        assertTrue(host.runUntil(Duration.ofSeconds(5), () -> host.current() instanceof MuVideoActivity));
        KMuGroup shown = (KMuGroup) host.current().getIntent().getSerializableExtra("group");
        assertEquals(2, shown.getChannels().size());
        assertEquals(backend.base() + "/vod/mu411/index.m3u8", shown.getChannels().get(0).url);

        // back on the main screen at once: the code's wait holds the next opening
        host.current().finish();
        int opened = host.started.size();
        tap(host, root, "新聞一把抓");
        assertNotNull(find(root, "請稍候再觀看多視角頻道"));
        assertEquals(opened, host.started.size());
    }
}
