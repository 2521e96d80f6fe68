package com.teldevia.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.Profile;
import com.sky.twgpub.obj.VolumeListenerReceiver;
import com.teldevia.android.AppHost;
import com.teldevia.android.MainActivity;
import com.teldevia.android.R;
import com.teldevia.android.launch.InitActivity;
import com.teldevia.android.register.RegisterFragment;
import com.teldevia.android.tools.SPman;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * The account jobs (A1-A5) as a user drives them: from the main screen's drawer login entry through
 * LoginFragment and the fragments it opens, against the backend stand-in. For Facebook the test
 * does the sign-in service's part by setting the SDK's current profile.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private AppHost host;
    private BackendServer backend;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        backend = BackendServer.start();
        backend.reset();
    }

    @After
    public void tearDown() {
        destroyFinished(true); // stops the activities' Facebook profile trackers
        Profile.setCurrentProfile(null);
    }

    /** Destroys the finished activities (all, at the end) as Android would after finish(). */
    private void destroyFinished(boolean all) {
        for (ActivityController<? extends Activity> c : host.started) {
            if ((all || c.get().isFinishing()) && !c.get().isDestroyed()) {
                try {
                    c.destroy();
                } catch (RuntimeException ignored) {
                    // an activity whose teardown fails does not matter here
                }
            }
        }
    }

    /** Waits for the main screen the app (re)starts into; a stored login is a returning user's. */
    private void awaitMain() {
        Activity old = main;
        assertTrue(host.runUntil(Duration.ofSeconds(40),
                () -> host.current() instanceof MainActivity && host.current() != old));
        destroyFinished(false);
        main = (MainActivity) host.current();
        host.run(Duration.ofSeconds(1));
    }

    private void start() {
        host.launch(InitActivity.class, new Intent());
        awaitMain();
    }

    /** Opens the drawer and taps its login entry. */
    private void openLogin() {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        host.run(Duration.ofMillis(300));
        main.findViewById(R.id.frame_login).performClick();
        host.run(Duration.ofMillis(500));
        assertTrue(main.getCurrentFragment() instanceof LoginFragment);
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private void awaitToast(String text) {
        assertTrue(text, host.runUntil(Duration.ofSeconds(10), () -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    private Map<String, String> last(String action) {
        List<Map<String, String>> sent = backend.requests(action);
        return sent.get(sent.size() - 1);
    }

    private String account() {
        return SPman.getLogin().getAsString("account");
    }

    /** A returning user: the login stored as LoginApi stores it after a login. */
    private void storedLogin() {
        SPman.setLogin("0912345678", "MTIzNA==", 5, 120, "小明", "1");
    }

    @Test
    public void a1_loginWithAccountAndPassword() {
        start();
        openLogin();
        int sent = backend.requests("login").size();
        click(R.id.btnLoginAccount); // empty fields
        awaitToast("請輸入帳號密碼");
        assertEquals(sent, backend.requests("login").size());

        type(R.id.etAccount, "0912345678");
        type(R.id.etPassword, "abcd");
        click(R.id.btnLoginAccount);
        awaitToast("密碼錯誤");
        assertEquals("abcd", last("login").get("password")); // only all-digit passwords go as Base64
        type(R.id.etAccount, "0900000000");
        click(R.id.btnLoginAccount);
        awaitToast("帳號錯誤");
        type(R.id.etAccount, "0922222222");
        type(R.id.etPassword, "2222");
        click(R.id.btnLoginAccount);
        assertTrue(host.runUntil(Duration.ofSeconds(10), () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog closed = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("帳號已被關閉", shadowOf(closed).getMessage().toString());
        closed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(Duration.ofMillis(300));
        assertEquals("", account());
        assertTrue(main.getCurrentFragment() instanceof LoginFragment);

        int loads = backend.requests("all_channel").size();
        type(R.id.etAccount, "0912 345 678");
        type(R.id.etPassword, "1234");
        click(R.id.btnLoginAccount);
        awaitMain(); // the app starts over with the new login and reloads the channels
        // the closed main screen's player left no volume receiver behind
        assertEquals(1, shadowOf(main.getApplication()).getReceiversForIntent(new Intent("android.media.VOLUME_CHANGED_ACTION"))
                .stream().filter(r -> r instanceof VolumeListenerReceiver).count());
        assertEquals("MTIzNA==", last("login").get("password"));
        assertEquals("0912345678", account());
        assertEquals(loads + 1, backend.requests("all_channel").size());
        String drawer = texts(main.findViewById(R.id.navigation)); // the header and the group list
        assertTrue(drawer, drawer.contains("|0912345678|") && drawer.contains("|手機電視 (5)|"));
    }

    /** The texts of the view's text views, drawn or not (the drawer is closed). */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder(view instanceof TextView ? "|" + ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static Profile profile(String id, String name) {
        return new Profile(id, name, null, null, name, Uri.parse("https://example.com/" + id));
    }

    @Test
    public void a2_facebookLogin_registerBindAndBoundLogin() {
        start();
        main.replaceFragment(new RegisterFragment()); // as Android rebuilds it after ending the process
        host.run(Duration.ofMillis(500));
        assertTrue(main.findViewById(R.id.id_phone).isShown());
        main.onBackPressed();
        openLogin();
        click(R.id.btnForgot); // leaves the login page and comes back to it first
        host.run(Duration.ofMillis(500));
        main.onBackPressed();
        host.run(Duration.ofMillis(500));
        assertTrue(main.getCurrentFragment() instanceof LoginFragment);
        Profile.setCurrentProfile(profile("fb-new", "新朋友")); // a new Facebook user signs in
        assertTrue(host.runUntil(Duration.ofSeconds(10), () -> main.getCurrentFragment() instanceof RegisterFragment));
        assertEquals("fb-new", last("login").get("fb_id"));
        assertEquals("新朋友", ((TextView) main.findViewById(R.id.id_name)).getText().toString());
        type(R.id.id_phone, "0955555555");
        type(R.id.id_email, "new@example.com");
        ((CheckBox) main.findViewById(R.id.checkbox)).setChecked(true);
        click(R.id.btnSubmit);
        awaitMain(); // registered, bound, logged in, started over
        assertEquals("fb-new", last("fbreg").get("fb_id"));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.bind_success)));
        assertEquals("0955555555", account());

        Profile.setCurrentProfile(null); // signs out of Facebook: the login goes with it
        host.run(Duration.ofSeconds(1));
        assertEquals("", account());
        openLogin();
        ShadowToast.reset();
        int logins = backend.requests("login").size();
        Profile.setCurrentProfile(profile("fb-new", "新朋友")); // and in again
        awaitMain(); // the bound account is used; its second bind is refused
        assertEquals("", backend.requests("login").get(logins).get("account"));
        assertEquals("0955555555", account());
        assertEquals(2, backend.requests("bindacc").size());
        assertTrue(SPman.getBind());
        assertFalse(ShadowToast.showedToast(main.getString(R.string.bind_success)));
    }

    @Test
    public void a3_modifyPassword() {
        storedLogin();
        start();
        openLogin();
        click(R.id.btnLoginAccount); // the "change password" button of a logged-in user
        host.run(Duration.ofMillis(500));
        assertTrue(main.getCurrentFragment() instanceof ModifyPasswordFragment);
        type(R.id.etOrigin, "1111");
        type(R.id.etNew0, "5678");
        type(R.id.etNew1, "5678");
        click(R.id.btnSubmit);
        awaitToast("您輸入的資料與註冊資料有誤");
        assertEquals(0, backend.requests("changepwd").size());

        type(R.id.etOrigin, "1234");
        click(R.id.btnSubmit);
        awaitToast("變更密碼成功");
        assertEquals("5678", last("changepwd").get("password"));
        assertEquals("NTY3OA==", SPman.getLogin().getAsString("password"));
        host.run(Duration.ofMillis(500));
        assertTrue(main.getCurrentFragment() instanceof LoginFragment);

        click(R.id.btnLoginAccount); // once more, leaving the page before the answer comes
        host.run(Duration.ofMillis(500));
        type(R.id.etOrigin, "5678");
        type(R.id.etNew0, "1357");
        type(R.id.etNew1, "1357");
        click(R.id.btnSubmit);
        main.onBackPressed();
        assertTrue(host.runUntil(Duration.ofSeconds(10), () -> "MTM1Nw==".equals(SPman.getLogin().getAsString("password"))));
        host.run(Duration.ofMillis(500));
        assertTrue(main.getCurrentFragment() instanceof LoginFragment);
    }

    @Test
    public void a4_forgotPassword() {
        start();
        openLogin();
        click(R.id.btnForgot);
        host.run(Duration.ofMillis(500));
        assertTrue(main.getCurrentFragment() instanceof ForgotPasswordFragment);
        type(R.id.etPhone, "0912345678");
        type(R.id.etEmail, "ming@example");
        click(R.id.btnSend);
        awaitToast("E-mail格式錯誤");
        assertEquals(0, backend.requests("forgotpwd").size());

        type(R.id.etEmail, "ming@example.com");
        click(R.id.btnSend);
        assertTrue(host.runUntil(Duration.ofSeconds(10), () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("ming@example.com", last("forgotpwd").get("mail"));
        assertEquals("您的密碼已以Email方式寄出，請查看！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void a5_changeNickname() {
        storedLogin();
        start();
        openLogin();
        TextView nickname = main.findViewById(R.id.nickname);
        assertEquals("小明", nickname.getText().toString());
        nickname.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.n_nickname)).setText("大明");
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertTrue(host.runUntil(Duration.ofSeconds(10), () -> "大明".equals(nickname.getText().toString())));
        assertEquals("大明", last("changenick").get("nickname"));
        assertEquals("大明", SPman.getNickname());
    }
}
