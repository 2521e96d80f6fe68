package com.teldevia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.UnpaidBillingService;
import com.teldevia.android.AppHost;
import com.teldevia.android.api.entity.LoginEntity;
import com.teldevia.android.db.channel_db.ChannelDB;
import com.teldevia.android.tools.SPman;
import com.teldevia.base.KBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** LoginApi against the backend stand-in: what it sends and what it makes of the answers. */
@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {

    private AppHost host;
    private KBaseActivity activity;
    private String outcome;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        BackendServer.start().reset();
        ChannelDB.setData(null); // the catalogue is fetched on the way, as at first start
        SPman.clearLogin();
        activity = Robolectric.buildActivity(KBaseActivity.class).setup().get();
    }

    private void login(String account, String password, String fbId) {
        outcome = null;
        new LoginApi(activity) {
            @Override
            protected void onLoginResult(LoginEntity entity, boolean hasAdult) {
                outcome = "result adult=" + hasAdult;
            }

            @Override
            protected void onLoginFailed(boolean isNetError) {
                outcome = "failed net=" + isNetError;
            }

            @Override
            protected void onLoginFinished() {
                outcome = "register";
            }
        }.toLogin(account, password, fbId, "test");
    }

    private void await(String what) {
        assertTrue(what, host.runUntil(Duration.ofSeconds(20), () -> outcome != null));
    }

    private static String sentPassword() {
        List<Map<String, String>> sent = BackendServer.start().requests("login");
        return sent.get(sent.size() - 1).get("password");
    }

    @Test
    public void realAccount_sendsNumericPasswordAsBase64_andStoresTheSortedGroups() {
        login("0912345678", "1234", "");
        await("login answer");

        assertEquals("MTIzNA==", sentPassword());
        assertEquals("result adult=true", outcome); // the account holds the pwd_lock channels of 成人頻道
        assertEquals("0912345678", SPman.getLogin().getAsString("account"));
        List<String> names = new ArrayList<>();
        for (LoginEntity.Group g : SPman.getLoginGroups()) names.add(g.name);
        // 手機電視 first by sort_login_group; the radio group of the catalogue is added
        assertEquals("[手機電視, 成人頻道, 廣播電台]", names.toString());
        assertTrue(SPman.getLoginChannelIds().contains("201"));
    }

    @Test
    public void serverVerdicts() {
        // a wrong password: the message is shown, the login cleared, no network failure
        login("0912345678", "abcd", "");
        await("wrong password");
        assertEquals("abcd", sentPassword()); // non-numeric passwords go as typed
        assertEquals("failed net=false", outcome);
        assertEquals("", SPman.getLogin().getAsString("account"));

        // a closed account: a dialog, and the failure once it is acknowledged
        login("0922222222", "2222", "");
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("帳號已被關閉", shadowOf(dialog).getMessage().toString());
        assertEquals(null, outcome);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("closed account");
        assertEquals("failed net=false", outcome);

        // an unknown Facebook id without an account: go and register
        login("", "", "fb-unknown");
        await("unknown fb");
        assertEquals("register", outcome);

        // the guest answer waits for the Play Store: unpaid, so the trial group is given
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), new UnpaidBillingService());
        login("guest", "0000", "");
        await("guest");
        assertEquals("result adult=false", outcome);
        assertFalse(SPman.getLoginChannelIds().contains("103")); // 手機電視 only channel
        assertEquals("體驗", SPman.getLoginGroups().get(0).name);
    }
}
