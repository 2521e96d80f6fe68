package com.teldevia.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;


import androidx.viewpager.widget.ViewPager;
import com.google.gson.JsonObject;
import com.sky.twgpub.ad_player.AdPlayer;
import com.sky.twgpub.ad_player.Adver;
import com.teldevia.android.PicassoRecorder;
import com.teldevia.android.AppHost;
import com.teldevia.android.KConsKt;
import com.teldevia.android.MainActivity;
import com.teldevia.android.R;
import com.teldevia.android.launch.InitActivity;
import com.teldevia.android.v360.Video360Activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.webkit.WebView;
import com.google.gson.JsonElement;
import com.teldevia.android.google_ad.RewardDialog_0_1;
import com.zalmemex.engine.TVService;
import teldevia.com.play_module.BasicRemoteView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import teldevia.com.play_module.P2PManager;
import teldevia.com.play_module.PlayService;

/** The player's jobs as a user drives them: from the launcher to the main screen, then taps. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    private AppHost host;
    private final String base = BackendServer.start().base();

    private JsonObject system() {
        return BackendServer.start().data().getAsJsonObject("system").getAsJsonArray("paramters").get(0).getAsJsonObject();
    }

    /** The launcher, up to the main screen with the channel grid and the default channel playing. */
    /** The player's process-wide state as a new process has it (tests share one class loader). */
    private static void freshProcess() {
        PlayService.setChDataWithoutHold(null);
        PlayService.exoPlayer = null;
        PlayService.playerView = null;
        PlayService.vodView = null;
        PlayService.remoteView = null;
        PlayService.p2PManager = null;
        PlayService.isMute = false;
        PlayService.useP2P = true;
        PlayService.playFlag = false;
        PlayService.flagSwitch = false;
        P2PManager.mCore = null;
        P2PManager.initResult = -1;
        P2PManager.exoPlayer = null;
        P2PManager.chData = null;
        P2PManager.playerView = null;
        P2PManager.isMute = false;
        P2PManager.isQuit = false;
        P2PManager.urlResolver = null;
        KConsKt.setCurrentGroup(null);
        KConsKt.setVodGroups(null);
    }

    private Activity startMain() throws Exception {
        freshProcess();
        host = AppHost.start();
        host.launch(InitActivity.class, new Intent());
        boolean ok = host.runUntil(Duration.ofSeconds(40), () -> host.current() instanceof MainActivity
                && find(root(), "綜合台") != null && PlayService.isPlaying());
        if (!ok) System.out.println("START FAIL " + host.current() + " exited=" + host.exited + " ch=" + (PlayService.getChData() == null ? null : PlayService.getChData().id)
                + " src=" + exoSource(PlayService.exoPlayer) + " hash=" + BackendServer.start().requests("hashurl") + " services=" + host.services.keySet()
                + " playerView=" + PlayService.playerView + " " + (host.current() == null ? "" : AppHost.texts(root())));
        assertTrue(ok);
        return host.current();
    }

    /** Closes the screens and the services, so their timers do not reach into the next test. */
    @After
    public void closeApp() {
        if (host == null) return;
        for (int i = host.started.size() - 1; i >= 0; i--) {
            try {
                host.started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        for (ServiceController<? extends Service> service : host.services.values()) service.destroy();
        host.run(Duration.ofSeconds(2)); // requests in flight land while the app's state is still there
    }

    private View root() {
        return host.current().getWindow().getDecorView();
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    /** Taps the item that shows text: its clickable view, or its row in a list. */
    private void tap(String text) {
        assertTrue(text, host.runUntil(Duration.ofSeconds(15), () -> find(root(), text) != null));
        View v = find(root(), text);
        while (clickable(v) == null && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (clickable(v) != null) {
            clickable(v).performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        host.run(Duration.ofMillis(300));
    }

    private static String exoSource(com.google.android.exoplayer2.SimpleExoPlayer player) {
        return player == null || player.getCurrentMediaItem() == null ? ""
                : player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private static long playerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ExoPlayer:Playback")).count();
    }

    private String lastRequest(String action, String key) {
        List<Map<String, String>> r = BackendServer.start().requests(action);
        return r.isEmpty() ? null : r.get(r.size() - 1).get(key);
    }

    private View control(int id) {
        return host.current().findViewById(R.id.control_view).findViewById(id);
    }

    /** P1: a tapped live channel is signed (hashurl) and played; play/pause, mute, full screen; network banner. */
    @Test
    public void p1_liveChannel_signedSourceControlsAndNetworkBanner() throws Exception {
        BackendServer.start().reset();
        Activity main = startMain();
        long threadsAtStart = playerThreads();
        tap("綜合台");
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> exoSource(PlayService.exoPlayer)
                .startsWith(base + "/live/102/index.m3u8?start=") && PlayService.isPlaying()));
        assertEquals(base + "/live/102/index.m3u8", lastRequest("hashurl", "url"));
        String bar = AppHost.texts(main.findViewById(R.id.control_view));
        assertTrue(bar, bar.contains("\"綜合台\"") && bar.contains("\"100/100\""));

        control(R.id.btnPlay).performClick();
        assertTrue(host.runUntil(Duration.ofSeconds(5), () -> !PlayService.isPlaying()));
        control(R.id.btnPlay).performClick();
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> PlayService.isPlaying()));
        // the players of the default channel and of the first 綜合台 play are released
        assertTrue(host.runUntil(Duration.ofSeconds(5), () -> playerThreads() <= threadsAtStart));
        control(R.id.btnMute).performClick();
        assertTrue(host.runUntil(Duration.ofSeconds(5), () -> PlayService.exoPlayer.getVolume() == 0f));
        control(R.id.btnFullScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());

        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(off);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, off));
        assertTrue(host.runUntil(Duration.ofSeconds(5), () -> find(root(), main.getString(R.string.network_err)) != null));
        assertFalse(PlayService.isPlaying());
    }

    /** P2: msg_sec above 0 starts the engine; a P2P-first channel plays its local HLS; a failed one falls back to http. */
    @Test
    public void p2_p2pEngine_playsLocalHlsAndFallsBack() throws Exception {
        BackendServer.start().reset();
        system().addProperty("msg_sec", 5);
        for (JsonElement g : BackendServer.start().data().getAsJsonArray("groups")) g.getAsJsonObject().addProperty("playseq", "3");
        // channel 103's P2P address is broken: the engine cannot start it
        BackendServer.start().data().getAsJsonObject("channels").getAsJsonObject("103").addProperty("url2", "ch103=broken!");
        startMain();
        assertTrue(host.services.containsKey(TVService.class.getName()));
        assertEquals(0, P2PManager.initResult);
        tap("綜合台");
        assertTrue(host.runUntil(Duration.ofSeconds(15), () -> exoSource(P2PManager.exoPlayer)
                .equals(base + "/p2p/ch102-p2p-live/index.m3u8") && PlayService.isPlaying()));
        tap("電影台");
        assertTrue(host.runUntil(Duration.ofSeconds(15), () -> exoSource(PlayService.exoPlayer)
                .startsWith(base + "/live/103/index.m3u8?start=") && PlayService.isPlaying()));
        assertEquals(base + "/live/103/index.m3u8", lastRequest("hashurl", "url"));
    }

    /** P3: a radio channel plays audio with its notification, whose play and close buttons act on the service. */
    @Test
    public void p3_radio_notificationControls() throws Exception {
        BackendServer.start().reset();
        Activity main = startMain();
        tap("廣播");
        tap("好聲音電台");
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> exoSource(PlayService.exoPlayer)
                .startsWith(base + "/live/201/index.m3u8?start=") && PlayService.isPlaying()));
        assertNotNull(shadowOf(main.getSystemService(NotificationManager.class)).getNotification(BasicRemoteView.ID));
        Context app = RuntimeEnvironment.getApplication();
        View panel = PlayService.remoteView.apply(app, new FrameLayout(app));
        panel.findViewById(R.id.btnPlay).performClick();
        assertTrue(host.runUntil(Duration.ofSeconds(5), () -> !PlayService.isPlaying()));
        host.started.get(host.started.size() - 1).pause().resume(); // away and back: the paused radio is stopped
        host.run(Duration.ofSeconds(1));
        assertNotNull(shadowOf(main.getSystemService(NotificationManager.class)).getNotification(BasicRemoteView.ID));
        panel.findViewById(R.id.btnPlay).performClick();
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> PlayService.isPlaying()));
        panel.findViewById(R.id.btnCancel).performClick();
        assertTrue(host.runUntil(Duration.ofSeconds(5), () -> !PlayService.isPlaying()));
        host.run(Duration.ofSeconds(1));
        assertNull(shadowOf(main.getSystemService(NotificationManager.class)).getNotification(BasicRemoteView.ID));
    }

    /** P4: a free VOD video is signed (vodhash) into the VideoView; its controller pauses, seeks and goes full screen. */
    @Test
    public void p4_vod_signedVideoViewAndController() throws Exception {
        BackendServer.start().reset();
        Activity main = startMain();
        tap("VOD");
        tap("電影");
        tap("動作片");
        tap("追風");
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> PlayService.vodView != null
                && String.valueOf(shadowOf(PlayService.vodView).getVideoURIString()).startsWith(base + "/vod/v1101/index.m3u8?start=")));
        assertEquals(base + "/vod/v1101/index.m3u8", lastRequest("vodhash", "url"));
        VideoView video = PlayService.vodView;
        shadowOf(video).setDuration(60000);
        shadowOf(video).getOnPreparedListener().onPrepared(null); // the media framework: prepared
        host.run(Duration.ofSeconds(1));
        assertTrue(video.isPlaying());
        assertNotNull(find(root(), "00:01:00"));
        tap("+5秒");
        assertEquals(5000, video.getCurrentPosition());
        tap("-5秒");
        assertEquals(0, video.getCurrentPosition());
        SeekBar seek = main.findViewById(R.id.seek_bar);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true); // a drag
        assertEquals(30000, video.getCurrentPosition());
        View vodBar = (View) seek.getParent();
        vodBar.findViewById(R.id.btnPlay).performClick();
        assertFalse(video.isPlaying());
        vodBar.findViewById(R.id.btnFullScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
    }

    /** The free VOD video 追風 playing in the VideoView, as in p4. */
    private void playVod() {
        tap("VOD");
        tap("電影");
        tap("動作片");
        tap("追風");
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> PlayService.vodView != null
                && shadowOf(PlayService.vodView).getVideoURIString() != null));
        shadowOf(PlayService.vodView).getOnPreparedListener().onPrepared(null);
        host.run(Duration.ofSeconds(1));
        assertTrue(PlayService.vodView.isPlaying());
    }

    /** P4: a live channel tapped while the VOD plays, with a position update already queued, takes the player. */
    @Test
    public void p4_vodThenLiveChannel() throws Exception {
        BackendServer.start().reset();
        startMain();
        playVod();
        tap("電視");
        Thread.sleep(1100); // the VOD position timer queues an update meanwhile
        tap("綜合台");
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> exoSource(PlayService.exoPlayer).contains("/live/102/") && PlayService.isPlaying()));
    }

    /** P4: the main screen destroyed while the VOD plays leaves no control bar receiver and no position timer. */
    @Test
    public void p4_screenDestroyedDuringVod_releasesControlsAndTimer() throws Exception {
        BackendServer.start().reset();
        Activity main = startMain();
        playVod();
        VideoContainer2 player = main.findViewById(R.id.videoContainer);
        host.started.get(host.started.size() - 1).pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.broadcastReceiver.getClass().getEnclosingClass() == ControlView.class));
        assertThrows("cancelled", IllegalStateException.class, () -> player.vodTimer.schedule(new java.util.TimerTask() {
            public void run() { }
        }, 0));
    }

    /**
     * P5: a paid channel plays for preview_sec, then stops and the preview-over dialog shows; with
     * USE_GOOGLE_AD off no reward ad is loaded, so its buttons are close and buy (the projurl page).
     */
    @Test
    public void p5_paidChannel_previewThenRewardDialogs() throws Exception {
        BackendServer.start().reset();
        system().addProperty("preview_sec", 3);
        startMain();
        tap("電影台");
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> exoSource(PlayService.exoPlayer).contains("/live/103/") && PlayService.isPlaying()));
        assertFalse(PlayService.getChData().free);
        long start = System.currentTimeMillis();
        assertTrue(host.runUntil(Duration.ofSeconds(15), () -> !PlayService.isPlaying()));
        assertTrue(System.currentTimeMillis() - start >= 1500);
        assertTrue(host.runUntil(Duration.ofSeconds(5), () -> ShadowDialog.getLatestDialog() instanceof RewardDialog_0_1
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("影片預覽結束", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        dialog.findViewById(R.id.btnRight).performClick();
        host.run(Duration.ofMillis(500));
        assertEquals(Uri.parse(base + "/page/buy.html"), host.implicitIntents.get(host.implicitIntents.size() - 1).getData());
    }

    /** A tap on the carousel's current banner; while a channel plays with the controls hidden, the first tap brings them up. */
    private void tapAd(VideoContainer2 player, ViewPager pager, int item) {
        for (int i = player.isControlViewShown() || !player.getAdContainer().isShown() ? 1 : 2; i > 0; i--) {
            pager.setCurrentItem(item, false); // a swipe to the banner (the carousel turns by itself meanwhile)
            View page = pager.getChildAt(0);
            page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            host.run(Duration.ofMillis(300));
        }
    }

    private boolean sent(String action, String text) {
        return BackendServer.start().requests(action).stream().anyMatch(r -> String.valueOf(r.get("records")).contains(text));
    }

    /** P6: with a radio channel the carousel shows adlist's banners and turns; taps act by url_type; show and click records are sent. */
    @Test
    public void p6_adCarousel_bannersTapsByUrlTypeAndRecords() throws Exception {
        BackendServer.start().reset();
        Activity main = startMain();
        tap("廣播");
        tap("好聲音電台");
        VideoContainer2 player = main.findViewById(R.id.videoContainer);
        ViewPager pager = (ViewPager) ((ViewGroup) player.getAdContainer().getChildAt(0)).getChildAt(0);
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> PlayService.isPlaying() && pager.isShown()));
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(host.runUntil(Duration.ofSeconds(15), () -> pager.getCurrentItem() == 1)); // auto-turn to b2: shown
        tapAd(player, pager, 0); // b1, url_type 1: its page
        assertEquals(Uri.parse(base + "/page/promo.html"), host.implicitIntents.get(host.implicitIntents.size() - 1).getData());
        tapAd(player, pager, 2); // b3, url_type 3: the Facebook address
        assertEquals(Uri.parse(base + "/page/fanpage.html"), host.implicitIntents.get(host.implicitIntents.size() - 1).getData());
        tapAd(player, pager, 1); // b2, url_type 2: plays channel 103
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> exoSource(PlayService.exoPlayer).contains("/live/103/")));
        for (int i = 0; i < 13; i++) {
            main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            host.run(Duration.ofMillis(100));
        }
        assertTrue(host.runUntil(Duration.ofSeconds(10), () -> sent("record_new", "\"ad_show\"") && sent("record_new", "\"ad_click\"")));
        assertTrue(sent("record_new", "\"b2\""));
    }

    /** P6: a new ad list, set again or on a new player, loads its own banner for each page. */
    @Test
    public void p6_adCarousel_newListLoadsItsOwnBanners() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoRecorder images = PicassoRecorder.install(activity);
        AdPlayer player = new AdPlayer(activity) {
            @Override protected void onAdClick(Adver ad) { }
            @Override protected void onAdShown(Adver ad) { }
        };
        for (String name : new String[]{"old", "new"}) {
            Adver ad = new Adver();
            ad.img = base + "/img/" + name + ".png";
            player.set(Collections.singletonList(ad), new FrameLayout(activity));
            player.start();
            assertTrue(name, PicassoRecorder.await(() -> images.uris.contains(ad.img)));
        }
    }

    /** P7: three channel taps send the click record; the minute timer's 7th tick sends the play record (ch_click). */
    @Test
    public void p7_channelClickAndPlayRecords() throws Exception {
        BackendServer.start().reset();
        startMain();
        // PlayService's minute task, run here tick by tick instead of waiting 60 s + 55 s per tick
        Service service = host.services.get(PlayService.class.getName()).get();
        Runnable tick = null;
        for (int i = 1; tick == null; i++) {
            Class<?> c = Class.forName(PlayService.class.getName() + "$" + i);
            if (java.util.TimerTask.class.isAssignableFrom(c) && "onCreate".equals(c.getEnclosingMethod() == null ? null : c.getEnclosingMethod().getName())) {
                java.lang.reflect.Constructor<?> k = c.getDeclaredConstructors()[0];
                k.setAccessible(true);
                tick = (Runnable) k.newInstance(service);
            }
        }
        tap("綜合台");
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> exoSource(PlayService.exoPlayer).contains("/live/102/") && PlayService.isPlaying()));
        host.run(Duration.ofMillis(1500));
        tick.run(); // 綜合台 played for a second or more
        tap("體育台");
        assertTrue(BackendServer.start().requests("record").isEmpty());
        tap("新聞台");
        assertTrue(host.runUntil(Duration.ofSeconds(10), () -> BackendServer.start().requests("record").size() == 1));
        String clicks = lastRequest("record", "click_array");
        assertTrue(clicks, clicks.contains("綜合台") && clicks.contains("體育台") && clicks.contains("新聞台"));
        for (int i = 2; i <= 7; i++) tick.run();
        assertTrue(host.runUntil(Duration.ofSeconds(10), () -> sent("record_new", "\"ch_click\"")));
        assertEquals("102", new com.google.gson.Gson().fromJson(lastRequest("record_new", "records"), JsonElement.class)
                .getAsJsonArray().get(0).getAsJsonObject().get("itemid").getAsString());
    }

    /** P8: the program tab lists the playing channel's programme, the current one in red. */
    @Test
    public void p8_programTab_listsTheChannelsProgramme() throws Exception {
        BackendServer.start().reset();
        startMain();
        tap("節目表");
        String[][] rows = {{"09:00", "早安新聞"}, {"12:00", "整點新聞"}, {"18:00", "午間新聞"}, {"23:59", "晚間新聞"}};
        String now = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date());
        int current = 0;
        for (int i = rows.length - 1; i >= 0; i--) if (rows[i][0].compareTo(now) > 0) current = i;
        String marked = rows[current][1];
        assertTrue(host.runUntil(Duration.ofSeconds(10), () -> find(root(), marked) != null));
        assertEquals("101", lastRequest("program", "chid"));
        int shown = 0;
        for (String[] row : rows) {
            TextView name = find(root(), row[1]);
            if (name == null) continue; // scrolled away: the list is scrolled to the current one
            shown++;
            assertEquals(row[1], row[1].equals(marked) ? 0xFFFF0000 : 0xFF000000, name.getCurrentTextColor());
        }
        assertTrue(shown >= 2);
    }

    /** P9: a 360 item of the grid (file type 100) opens Video360Activity, which loads its embed page. */
    @Test
    public void p9_360Channel_opensVideo360Activity() throws Exception {
        BackendServer.start().reset();
        Activity main = startMain();
        tap("360 山景");
        assertTrue(host.runUntil(Duration.ofSeconds(5), () -> host.current() instanceof Video360Activity));
        WebView web = host.current().findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("pano01"));
        host.started.get(host.started.size() - 1).pause().stop().destroy(); // closed: the main screen resumes
        host.started.stream().filter(c -> c.get() == main).findFirst().get().pause().resume();
        ((MainActivity) main).showProgressDialog(true, null);
        host.run(Duration.ofMillis(300));
        assertEquals(main, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
