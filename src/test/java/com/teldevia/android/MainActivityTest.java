/*
 * Drives MainActivity through whole scenarios under Robolectric. Each test gets a fresh AppHost
 * and a reset BackendServer, runs the start-up flow from InitActivity until MainActivity is
 * current, then acts through real views such as the drawer, tabs, search, dialogs and broadcasts.
 * It then checks the screen, the channel PlayService holds and the requests the backend logged.
 * The helpers find views by shown text or by type, tap by climbing to the nearest clickable view,
 * and advance the main looper in short steps. Some state lives in statics (PlayService's channel
 * and Facebook's token and profile), so tearDown clears those after each test.
 */
package com.teldevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.teldevia.android.launch.InitActivity;
import com.teldevia.android.login.LoginFragment;
import com.teldevia.android.obj.SearchV;
import com.teldevia.android.tools.SPman;
import com.teldevia.android.video.AdultPasswordDialog;
import com.teldevia.android.video.ChannelListView;
import com.teldevia.base.SettingsKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import teldevia.com.play_module.PlayService;
import teldevia.com.play_module.RecordMgr2;

/** The main screen's jobs, each driven through MainActivity after the start-up flow has opened it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Made anew before each test; the tests read its started list (activity controllers in launch
     * order), its services map and its exited field, and use it to run the looper.
     */
    private AppHost host;

    /** The backend stand-in with its data as given, less the splash ads (the start-up flow's own job). */
    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        // The reset puts the data back as given, so a change a test makes through data(), such as
        // the channel M7 appends, does not reach the next test.
        BackendServer.start().reset();
        // An empty index list leaves the start-up flow no splash ad to show on its way to the main
        // screen.
        BackendServer.start().data().getAsJsonObject("adlist").add("index", new JsonArray());
    }

    /**
     * Ends the run as Android would end the process: the activities and services are destroyed
     * (their Facebook trackers and receivers would otherwise outlive the test), Facebook signs out
     * and the player's channel, kept in a static field, is gone.
     */
    @After
    public void tearDown() {
        // Goes from the last launched activity back to the first, so an activity is destroyed
        // before the one that started it. Each goes through pause, stop and destroy in lifecycle
        // order; one already past a step throws and is skipped.
        for (int i = host.started.size() - 1; i >= 0; i--) {
            try {
                host.started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already paused, stopped or destroyed
            }
        }
        // Services are destroyed only after every activity that could have bound them.
        for (ServiceController<?> service : host.services.values()) {
            try {
                service.destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        // Passing null here makes playing() return null until a later test plays something.
        PlayService.setChDataWithoutHold(null);
    }

    /** Runs the start-up flow to the main screen, logged in with the account if given. */
    private MainActivity startMain(String account, String password) throws Exception {
        // With a null account setLogin is skipped and SPman keeps whatever login it already holds.
        if (account != null) {
            SPman.setLogin(account, password, 0, 0, "", "0");
        }
        host.launch(InitActivity.class, new Intent());
        // The test fails unless MainActivity becomes current within the limit; the flow may go
        // through other activities first.
        assertTrue(host.runUntil(Duration.ofSeconds(30), () -> host.current() instanceof MainActivity));
        // Two more seconds let the work MainActivity posts on arrival run before the test acts.
        host.run(Duration.ofSeconds(2));
        return (MainActivity) host.current();
    }

    /** The first visible text view showing the text, or null. */
    static TextView find(View view, String text) {
        // A view that is not VISIBLE, whether GONE or INVISIBLE, is skipped with its whole
        // subtree, so hidden copies of a text never match.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The whole text must be equal, so a drawer group is found only with its count suffix, as
        // in "廣播電台 (2)".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first in child order, so the first match in layout order wins.
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the nearest clickable view holding the text (the looper is not run). */
    static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no " + text + " in\n" + AppHost.texts(root));
        // Climbs from the text view through its parents; a parent that is not a View, above the
        // decor view, ends the climb.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.hasOnClickListeners()) {
                p.performClick();
                return;
            }
            // If the level itself has no listener, its first child with one is clicked, for
            // example a sibling in the same row.
            for (int i = 0; p instanceof ViewGroup && i < ((ViewGroup) p).getChildCount(); i++) {
                if (((ViewGroup) p).getChildAt(i).hasOnClickListeners()) {
                    ((ViewGroup) p).getChildAt(i).performClick();
                    return;
                }
            }
        }
        // Reached only when no level up to the root had a listener on itself or on a child.
        throw new AssertionError("nothing to tap at " + text);
    }

    /** The names of the adapter's items (their name field). */
    static List<String> names(Adapter adapter) {
        List<String> out = new ArrayList<>();
        // A null adapter yields an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            try {
                // getField finds only a public field called name, inherited ones included; an item
                // without one falls back to its toString.
                out.add(String.valueOf(item.getClass().getField("name").get(item)));
            } catch (ReflectiveOperationException e) {
                out.add(String.valueOf(item));
            }
        }
        return out;
    }

    /**
     * The first view of the type in depth-first order, the view itself included; unlike find, it
     * ignores visibility.
     */
    static <T extends View> T first(View view, Class<T> cls) {
        if (cls.isInstance(view)) return cls.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    private MainActivity main() {
        return (MainActivity) host.current();
    }

    private List<String> grid() {
        // Takes the GridView inside the first ChannelListView of the window; a missing one throws
        // a NullPointerException.
        return names(first(first(main().getWindow().getDecorView(), ChannelListView.class), GridView.class).getAdapter());
    }

    private ListView channelList() {
        return first(first(main().getWindow().getDecorView(), ChannelListView.class), ListView.class);
    }

    private DrawerLayout drawer() {
        return main().findViewById(R.id.drawer_layout);
    }

    private void openDrawer() {
        ((ViewGroup) main().findViewById(R.id.actionBar)).getChildAt(0).performClick();
        run();
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
    }

    /** Runs the looper a while; the drawer's slide, which a drawn frame would move, is moved here. */
    private void run() {
        // Seven steps of 100 ms give the drawer 700 ms of looper time. The check skips
        // computeScroll once another activity is current, as after M1's sign-in or M5's reset.
        for (int i = 0; i < 7; i++) {
            host.run(Duration.ofMillis(100));
            if (host.current() instanceof MainActivity) drawer().computeScroll();
        }
    }

    private static String playing() {
        // The id of the channel the player holds, or null when it holds none.
        return PlayService.getChData() == null ? null : PlayService.getChData().id;
    }

    private Fragment shown() {
        // The pages opened from the drawer, such as login and scanner, are placed in this
        // container.
        return main().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Dialog dialog() {
        // Robolectric's most recently shown dialog; M12 compares it by identity to tell that no
        // new one was shown.
        return ShadowDialog.getLatestDialog();
    }

    private static void enterPassword(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        // The text is set before OK is clicked so the check reads it; the looper is not run.
        dialog.findViewById(R.id.btnOk).performClick();
    }

    private static List<String> requests(String action, String key) {
        List<String> out = new ArrayList<>();
        // One map per logged request of the action; a request without the key adds null.
        for (Map<String, String> q : BackendServer.start().requests(action)) out.add(q.get(key));
        return out;
    }

    /** M1: the drawer header shows the account, then the Facebook user once signed in; it opens the login page. */
    @Test
    public void drawerHeader_showsTheUserAndOpensLogin() throws Exception {
        MainActivity first = startMain("0912345678", "1234");
        openDrawer();
        assertNotNull(find(MainActivity.navigationView, "0912345678"));

        // Setting a token and a profile makes the app start a new MainActivity; the wait ends only
        // when the current one differs from first.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "app", "fb1001",
                null, null, null, null, null, null, null));
        Profile.setCurrentProfile(new Profile("fb1001", null, null, null, "阿華", Uri.parse("https://fb.example/1001")));
        assertTrue(host.runUntil(Duration.ofSeconds(30), () -> host.current() instanceof MainActivity && host.current() != first));
        run();
        // Exactly one bindacc request was sent, carrying the Facebook id.
        assertEquals(Arrays.asList("fb1001"), requests("bindacc", "fb_id"));
        openDrawer();
        tap(MainActivity.navigationView, "阿華");
        run();
        assertTrue(shown() instanceof LoginFragment);
    }

    /** M2: a group of the drawer becomes the channel group, and the grid shows its channels. */
    @Test
    public void drawerGroup_switchesTheChannelGrid() throws Exception {
        startMain("0912345678", "1234");
        openDrawer();
        tap(MainActivity.navigationView, "廣播電台 (2)");
        run();
        assertEquals(Arrays.asList("好聲音電台", "經典電台"), grid());
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
    }

    /** M3: "buy" opens the system's projurl page. */
    @Test
    public void drawerBuy_opensTheProjectPage() throws Exception {
        startMain(null, null);
        openDrawer();
        tap(MainActivity.navigationView, "購買方案");
        // The view intent is taken straight from the shadow, with no looper run, since the click
        // starts it at once.
        Intent page = shadowOf(main()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(BackendServer.start().base() + "/page/buy.html", page.getDataString());
    }

    /** M4: the scanner logs a box in, opens a link, and answers anything else with a toast. */
    @Test
    public void drawerScanner_logsTheBoxIn() throws Exception {
        startMain("0912345678", "1234");
        openDrawer();
        tap(MainActivity.navigationView, "掃描登入");
        run();
        ScannerFragment scanner = (ScannerFragment) shown();
        // A code made of the box key prefix and a box id logs that box in; the qrlogin request
        // carries the id after the prefix as gcm and the stored account.
        scanner.handleResult(new Result(SettingsKt.getFORE_OTT_KEY() + "STB0001", null, null, BarcodeFormat.QR_CODE));
        assertTrue(host.runUntil(Duration.ofSeconds(10), () -> !(shown() instanceof ScannerFragment)));
        assertEquals(Arrays.asList("STB0001"), requests("qrlogin", "gcm"));
        assertEquals(Arrays.asList("0912345678"), requests("qrlogin", "account"));

        openDrawer();
        tap(MainActivity.navigationView, "掃描登入");
        run();
        scanner = (ScannerFragment) shown();
        // A link is not sent to the backend but opened as a started activity with the same data.
        scanner.handleResult(new Result("http://127.0.0.1/page/box.html", null, null, BarcodeFormat.QR_CODE));
        assertEquals("http://127.0.0.1/page/box.html", shadowOf(main()).getNextStartedActivity().getDataString());
        scanner.handleResult(new Result("not a box code", null, null, BarcodeFormat.QR_CODE));
        assertEquals("請掃瞄機上盒範例電視登入", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.getView().findViewById(R.id.btnReset).isShown()); // to scan again
        main().onBackPressed();
        // A fresh ScannerFragment must open without the state the earlier one held.
        main().replaceFragment(new ScannerFragment()); // as Android rebuilds it after ending the process
        run();
        assertTrue(shown() instanceof ScannerFragment);
    }

    /** M5: the version row shows the version; seven quick taps clear the account and start over. */
    @Test
    public void drawerVersion_sevenTapsClearTheAccount() throws Exception {
        MainActivity first = startMain("0912345678", "1234");
        openDrawer();
        assertNotNull(find(MainActivity.navigationView, "1.0"));
        // The looper is not run between the taps, so all seven fall in one quick burst.
        for (int i = 0; i < 7; i++) tap(MainActivity.navigationView, "版本");
        assertEquals("已清除帳號，請稍候", ShadowToast.getTextOfLatestToast());
        assertEquals("", SPman.getLogin().getAsString("account"));
        assertTrue(host.runUntil(Duration.ofSeconds(30), () -> host.current() instanceof MainActivity && host.current() != first));
        assertTrue(first.isFinishing());
        // The start-up activity is second to last, so the reset started the flow again and it went
        // on to the new MainActivity.
        assertEquals(InitActivity.class, host.started.get(host.started.size() - 2).get().getClass());
    }

    /** M6: the TV and radio tabs switch group; the VOD tab goes groups, lists, videos, with its gate, and plays. */
    @Test
    public void tabs_switchGroupAndBrowseVod() throws Exception {
        startMain(null, null);
        View bar = main().findViewById(R.id.actionBar);
        tap(bar, "廣播");
        run();
        assertEquals(Arrays.asList("好聲音電台", "經典電台"), grid());
        tap(bar, "電視");
        run();
        assertTrue(grid().contains("新聞台"));

        tap(bar, "VOD");
        // The VOD list fills asynchronously; both visibility and an adapter are awaited.
        assertTrue(host.runUntil(Duration.ofSeconds(10), () -> channelList().getVisibility() == View.VISIBLE
                && channelList().getAdapter() != null));
        // Exactly one all_vod request, so the later drilling uses that one answer.
        assertEquals(1, BackendServer.start().requests("all_vod").size());
        assertEquals(Arrays.asList("電影", "戲劇"), names(channelList().getAdapter()));
        // Each item click on position 0 moves the same ListView one level down, from groups to
        // lists to videos.
        channelList().performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("動作片"), names(channelList().getAdapter()));
        channelList().performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("追風", "夜行"), names(channelList().getAdapter()));
        // The second video needs a login and this run has none, so only the toast results.
        channelList().performItemClick(null, 1, 0);
        assertEquals(main().getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        channelList().performItemClick(null, 0, 0);
        run();
        assertEquals("v1101", playing());
    }

    /** M7: search lists the matching channels in order, plays the pick (password first when locked); history picks and deletes. */
    @Test
    public void search_playsPickAndKeepsHistory() throws Exception {
        // Appends channel 301 to the first group, so it appears in the search results.
        BackendServer.start().data().getAsJsonArray("groups").get(0).getAsJsonObject()
                .getAsJsonArray("channels").add("301");
        MainActivity main = startMain("0912345678", "1234");
        SearchV search = main.findViewById(R.id.id_search_view);
        search.setQuery("台", false);
        run();
        ListView results = main.findViewById(R.id.id_query_view);
        assertEquals(Arrays.asList("卡通台", "新聞台", "綜合台", "電影台", "體育台"), names(results.getAdapter()));
        results.performItemClick(null, 1, 0);
        run();
        assertEquals("101", playing());
        search.setQuery("劇場", false);
        run();
        ((ListView) main.findViewById(R.id.id_query_view)).performItemClick(null, 0, 0);
        run();
        // The channel found by this query is locked, so it plays only after the password is
        // entered.
        enterPassword(dialog(), "1234");
        run();
        assertEquals("301", playing());

        // Focusing the search field turns the query list into the history, most recent query
        // first.
        search.getEditText().requestFocus();
        run();
        ListView history = main.findViewById(R.id.id_query_view);
        assertEquals(Arrays.asList("劇場", "台"), names(history.getAdapter()));
        // A row built by the adapter's getView deletes its own entry through btnCancel.
        history.getAdapter().getView(0, null, history).findViewById(R.id.btnCancel).performClick();
        assertEquals(Arrays.asList("台"), names(history.getAdapter()));
        history.performItemClick(null, 0, 0);
        assertEquals("台", search.getQuery().toString());
    }

    /** M8: back closes the drawer, the search list, the page above the video, then twice quickly exits. */
    @Test
    public void back_closesInOrderThenExits() throws Exception {
        MainActivity main = startMain("0912345678", "1234");
        openDrawer();
        main.onBackPressed();
        run();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));

        ((SearchV) main.findViewById(R.id.id_search_view)).setQuery("台", false);
        run();
        assertTrue(main.findViewById(R.id.id_query_view).isShown());
        main.onBackPressed();
        // Back removes the query list from the layout, not only hiding it.
        assertTrue(main.findViewById(R.id.id_query_view) == null);

        openDrawer();
        tap(MainActivity.navigationView, "0912345678");
        run();
        assertTrue(shown() instanceof LoginFragment);
        main.onBackPressed();
        run();
        assertFalse(shown() instanceof LoginFragment);

        main.onBackPressed();
        assertEquals(main.getString(R.string.pls_back_again_exit), ShadowToast.getTextOfLatestToast());
        // The second quick back throws AppHost.Exited; it is stored where LaunchApp reports it.
        try {
            main.onBackPressed();
        } catch (AppHost.Exited e) {
            host.exited = e;
        }
        assertNotNull(host.exited);
    }

    /** M9: landscape shows the video full screen (bar hidden, drawer locked); portrait brings them back. */
    @Test
    public void rotation_fullScreenAndBack() throws Exception {
        RuntimeEnvironment.setQualifiers("w360dp-h800dp"); // a phone longer than 16:9
        MainActivity main = startMain(null, null);
        @SuppressWarnings("unchecked")
        ActivityController<MainActivity> controller =
                (ActivityController<MainActivity>) host.started.get(host.started.size() - 1);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        run();
        // At Robolectric's default mdpi density a dp is a pixel, so the landscape screen's height
        // is 360.
        assertEquals(360, main.findViewById(R.id.videoContainer).getLayoutParams().height); // the screen's height, not 16:9 of 800
        assertEquals(View.GONE, main.findViewById(R.id.actionBar).getVisibility());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer().getDrawerLockMode(GravityCompat.START));

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        run();
        assertEquals(View.VISIBLE, main.findViewById(R.id.actionBar).getVisibility());
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer().getDrawerLockMode(GravityCompat.START));
    }

    /** M10: on resume the default group is chosen, def_chid plays, the open record is sent; the minute ticks upload. */
    @Test
    public void resume_defaultGroupPlayAndTicker() throws Exception {
        MainActivity main = startMain(null, null);
        // The start-up flow with no login picks this group by default.
        assertEquals("體驗", KConsKt.getCurrentGroup().name);
        assertEquals("101", playing());
        assertTrue(requests("record_new", "records").get(0).contains("\"open\""));

        RecordMgr2.adShow(main, "b1"); // a banner shown, as the ad carousel records it
        // Thirteen minute ticks, each followed by 100 ms of looper time, lead to the two appstate
        // uploads checked below.
        for (int i = 0; i < 13; i++) {
            main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            host.run(Duration.ofMillis(100));
        }
        run();
        assertEquals(Arrays.asList("101", "101"), requests("appstate", "chid"));
        // The second record_new carries the banner shown through adShow.
        assertTrue(requests("record_new", "records").get(1).contains("\"ad_show\""));
    }

    /** M11: a low battery shows the dialog; plugging in dismisses it. */
    @Test
    public void lowBattery_dialogUntilPluggedIn() throws Exception {
        MainActivity main = startMain(null, null);
        main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        run();
        Dialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.low_battery),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dismissal is checked only after both the power broadcast and a charging battery status.
        main.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        run();
        assertFalse(dialog.isShowing());
    }

    /** M12: a locked group asks the password: a wrong one keeps it shut, the right one opens it and stops the asking. */
    @Test
    public void lockedGroup_asksTheAdultPassword() throws Exception {
        startMain("0912345678", "1234");
        openDrawer();
        tap(MainActivity.navigationView, "成人頻道 (2)");
        run();
        Dialog ask = dialog();
        assertTrue(ask instanceof AdultPasswordDialog && ask.isShowing());
        enterPassword(ask, "9999");
        run();
        // A wrong password leaves the earlier group current.
        assertEquals("手機電視", KConsKt.getCurrentGroup().name);

        openDrawer();
        tap(MainActivity.navigationView, "成人頻道 (2)");
        run();
        ask = dialog();
        enterPassword(ask, "1234");
        run();
        assertFalse(ask.isShowing());
        assertEquals(Arrays.asList("午夜劇場", "深夜電影"), grid());

        openDrawer();
        tap(MainActivity.navigationView, "手機電視 (5)");
        run();
        openDrawer();
        tap(MainActivity.navigationView, "成人頻道 (2)");
        run();
        // The same dialog is still the latest, so no new one was shown and the group opened
        // without asking.
        assertEquals(ask, dialog());
        assertEquals("成人頻道", KConsKt.getCurrentGroup().name);
    }
}
