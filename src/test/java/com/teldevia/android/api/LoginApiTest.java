package com.teldevia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.drateza.obj.entity.ChannelEntity;
import com.google.gson.Gson;
import com.teldevia.android.AppHost;
import com.teldevia.android.api.entity.LoginEntity;
import com.teldevia.android.api.entity._360Entity;
import com.teldevia.android.api.http.Http;
import com.teldevia.android.db.channel_db.ChannelDB;
import com.teldevia.android.tools.SPman;
import com.teldevia.base.KBaseActivity;
import com.teldevia.base.KBaseActivityKt;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
        }.toLogin(account, password, fbId, "test");
    }

    private void await(String what) {
        assertTrue(what, host.runUntil(Duration.ofSeconds(20), () -> outcome != null));
    }

    @Test
    public void realAccount_storesTheSortedGroupsAndTheAdultFlag() {
        login("0912345678", "1234", "");
        await("login answer");

        assertEquals("result adult=true", outcome); // the account holds the pwd_lock channels of 成人頻道
        List<String> names = new ArrayList<>();
        for (LoginEntity.Group g : SPman.getLoginGroups()) names.add(g.name);
        // 手機電視 first by sort_login_group; the radio group of the catalogue is added
        assertEquals("[手機電視, 成人頻道, 廣播電台]", names.toString());
        assertTrue(SPman.getLoginChannelIds().contains("201"));
    }

    /** The guest answer waits for the Play Store (bound by AppHost, unpaid), so the trial group is given. */
    @Test
    public void guestLogin_unpaid_getsTheTrialGroup() {
        login("guest", "0000", "");
        await("guest");
        assertEquals("result adult=false", outcome);
        assertFalse(SPman.getLoginChannelIds().contains("103")); // 手機電視 only channel
        assertEquals("體驗", SPman.getLoginGroups().get(0).name);
    }

    /** KChannelApi hands the catalogue's groups to done and the multi-view cameras to muGroup. */
    @Test
    public void kChannelApi_deliversTheGroupsAndCameras() {
        final List<ChannelEntity.Group> got = new ArrayList<>();
        KChannelApi api = new KChannelApi(activity) {
            @Override
            public void done(List<? extends ChannelEntity.Group> groupList) {
                got.addAll(groupList);
            }
        };
        api.get();
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> !got.isEmpty()));
        assertEquals(6, got.size()); // the two 多視角 groups go to muGroup
        assertEquals(8, api.getMuGroup().getChannels().size());
    }

    /** The moodmaps request is sent with no screen in front too. */
    @Test
    public void moodmaps_isSentWithNoScreenInFront() {
        KBaseActivityKt.setRunning(false);
        new MoodmapsApi(activity);
        assertTrue(host.runUntil(Duration.ofSeconds(5), () -> !BackendServer.start().requests("moodmaps").isEmpty()));
    }

    /** A join answered without data reaches error, so the page can say so. */
    @Test
    public void joinWithoutData_reachesError() {
        final String[] error = {null};
        new JoinActivityApi(activity, "1", "sn", new JSONArray()) {
            @Override
            public void error(String msg) {
                error[0] = msg;
            }
        };
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> error[0] != null));
    }

    /** A request to a host that can't be reached lets go of its network receiver. */
    @Test
    public void failedRequest_releasesTheNetworkReceiver() {
        int receivers = shadowOf(activity.getApplication()).getRegisteredReceivers().size();
        final String[] failed = {null};
        new Http<LoginEntity>(activity, "http://127.0.0.1:1/", LoginEntity.class) {
            @Override
            public void get(LoginEntity rs) {
            }

            @Override
            public void onError(String msg, String from) {
                failed[0] = from;
            }
        }.exec();
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> failed[0] != null));
        assertEquals(receivers, shadowOf(activity.getApplication()).getRegisteredReceivers().size());
    }

    /** 360 videos come by descending numeric seq. */
    @Test
    public void videos360_comeByDescendingSeq() {
        _360Entity entity = new Gson().fromJson("{data:[{videos:[{name:'1',url:'u',icon:'i',seq:'1'},"
                + "{name:'10',url:'u',icon:'i',seq:'10'},{name:'0',url:'u',icon:'i',seq:'0'},"
                + "{name:'2',url:'u',icon:'i',seq:'2'}]}]}", _360Entity.class);
        List<String> names = new ArrayList<>();
        for (_360Entity.Video v : entity.getVideos(0)) names.add(v.name);
        assertEquals("[10, 2, 1, 0]", names.toString());
    }
}
