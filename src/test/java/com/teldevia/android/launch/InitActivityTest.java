package com.teldevia.android.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.teldevia.android.AppHost;
import com.teldevia.android.KConsKt;
import com.teldevia.android.MainActivity;
import com.teldevia.android.PicassoRecorder;
import com.teldevia.android.R;
import com.teldevia.android.api.entity.LoginEntity;
import com.teldevia.android.tools.SPman;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;

/** The start-up flow as the launcher starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        backend = BackendServer.start();
        backend.reset();
        KConsKt.set_360Entity(null); // a new process: nothing cached in memory
    }

    private InitActivity launch() {
        return host.launch(InitActivity.class, new Intent(app, InitActivity.class));
    }

    private boolean reachesMain() {
        return host.runUntil(Duration.ofSeconds(30), () -> host.current() instanceof MainActivity);
    }

    /** Waits for a dialog with the message, and returns it. */
    private AlertDialog dialog(String message) {
        host.runUntil(Duration.ofSeconds(20), () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, String.valueOf(shadowOf(dialog).getMessage()));
        return dialog;
    }

    /** Taps the dialog's button; true when the app then ends the process. */
    private boolean exitsOn(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        host.run(Duration.ofSeconds(1));
        return host.exited != null;
    }

    /** S1: every step asks the backend, the default account logs in through billing, the main screen opens. */
    @Test
    public void fullFlow_reachesMain() {
        launch();
        assertTrue(reachesMain());
        for (String action : new String[]{"system", "adlist", "360video", "all_channel", "login"}) {
            assertEquals(action, 1, backend.requests(action).size());
        }
        assertEquals("guest", backend.requests("login").get(0).get("account"));
        assertFalse(SPman.getLoginGroups().isEmpty());
    }

    /** S2: offline, the check-internet dialog shows and its button exits; nothing is asked of the backend. */
    @Test
    public void offline_checkInternetDialogExits() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch();
        AlertDialog dialog = dialog(app.getString(R.string.check_internet));
        assertEquals(app.getString(R.string.exit_app), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertTrue(exitsOn(dialog, DialogInterface.BUTTON_POSITIVE));
        assertTrue(backend.requests("system").isEmpty());
    }

    /**
     * S3: a newer app_ver asks to update. Forced, only to-update shows: it opens the store page and exits;
     * with forceupdate 0, cancel goes on.
     */
    @Test
    public void newerVersion_updateDialog() throws Exception {
        JsonObject param = backend.data().getAsJsonObject("system").getAsJsonArray("paramters").get(0).getAsJsonObject();
        param.addProperty("app_ver", 2);
        param.addProperty("forceupdate", 1);
        launch();
        AlertDialog forced = dialog(app.getString(R.string.update_msg));
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        host.run(Duration.ofSeconds(1));
        assertNotNull(host.exited);

        param.addProperty("forceupdate", 0);
        host = AppHost.start();
        launch();
        AlertDialog optional = dialog(app.getString(R.string.update_msg));
        assertEquals(app.getString(R.string.update_cancle), optional.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals(View.VISIBLE, optional.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(exitsOn(optional, DialogInterface.BUTTON_NEGATIVE));
        assertTrue(reachesMain());
    }

    /** S4: the index ads show one after another on the start page; the flow waits for them, then goes on. */
    @Test
    public void indexAds_shownInTurnThenFlowGoesOn() throws Exception {
        PicassoRecorder images = PicassoRecorder.install(app);
        ImageView ad = launch().findViewById(R.id.imgAD);
        Drawable logo = ad.getDrawable();
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> ad.getDrawable() != logo));
        // an earlier test's ad carousel may still ask for its banners: only the index ads count
        java.util.function.Supplier<List<String>> indexAds = () -> new ArrayList<>(images.uris).stream()
                .filter(uri -> uri.contains("/img/ad_i")).collect(Collectors.toList());
        assertEquals(1, indexAds.get().size());
        assertTrue(backend.requests("360video").isEmpty());
        assertTrue(reachesMain());
        assertEquals(Arrays.asList(backend.base() + "/img/ad_i1_360x640.png", backend.base() + "/img/ad_i2_360x640.png"),
                indexAds.get().subList(0, 2));
    }

    /** S5: a stored account "single" shows the server's message once, then the default account logs in. */
    @Test
    public void forcedLogout_noticeOnceThenGoesOn() {
        SPman.setLogin("single", "您的帳號已在其他裝置登入", 0, 0, "", "0");
        launch();
        assertFalse(exitsOn(dialog("您的帳號已在其他裝置登入"), DialogInterface.BUTTON_POSITIVE));
        assertTrue(reachesMain());
        assertEquals("guest", backend.requests("login").get(0).get("account"));
        assertEquals("", SPman.getLogin().getAsString("account"));
    }

    /** S6: no system data, no channel group, or a login failing after its retry: an error dialog, then exit. */
    @Test
    public void dataOrLoginError_dialogThenExit() throws Exception {
        List<Runnable> faults = Arrays.asList(
                () -> backend.data().add("system", JsonNull.INSTANCE),
                () -> backend.data().add("groups", new JsonArray()),
                () -> {
                    SPman.setLogin("0912345678", "wrong", 0, 0, "", "0");
                    backend.data().getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("password", "changed");
                });
        List<String> messages = Arrays.asList("連接資料有誤，請稍候再試", "連接資料有誤，請稍候再試",
                app.getString(R.string.err_login_fail));
        for (int i = 0; i < faults.size(); i++) {
            backend.reset();
            faults.get(i).run();
            host = AppHost.start();
            launch();
            assertTrue(messages.get(i), exitsOn(dialog(messages.get(i)), DialogInterface.BUTTON_POSITIVE));
        }
        assertEquals(2, backend.requests("login").size()); // the stored account, then the default one
    }

    /** S7: the region and Hami answers are stored, and the Hami one brings its group into the login groups. */
    @Test
    public void regionAndHami_stored() {
        ShadowBuild.setModel("Pixel 7"); // subscribed in the stand-in's Hami data
        backend.data().getAsJsonObject("ip").addProperty("country", "Japan");
        launch();
        assertTrue(reachesMain());
        assertFalse(SPman.inTW());
        assertTrue(SPman.isHami());
        List<String> names = new ArrayList<>();
        for (LoginEntity.Group g : SPman.getLoginGroups()) {
            names.add(g.name);
        }
        assertTrue(names.toString(), names.contains("Hami專區"));
    }
}
