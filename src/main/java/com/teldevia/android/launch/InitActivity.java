/*
 * Runs the app's startup sequence as a chain of numbered steps, then opens MainActivity. Each step
 * is started from flowHandler, and each one finishes by calling proceed(), which posts an empty
 * message so that the handler advances flowStep to the next numbered step. The flow begins only
 * after the network receiver reports a connection. The steps share state through fields (account,
 * password, fbId, hasAdult, launchArgs, logBuffer) and through SPman, so their order matters: for
 * example, checkLogin must run before doLogin, and loadSystemConfig must run before checkVersion,
 * loadActivityList and initCore read the stored parameters. Several steps can end the process with
 * System.exit when a dialog cannot be shown or the user must leave.
 */
package com.teldevia.android.launch;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.GraphResponse;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.sky.twgpub.ChannelClickMan;
import com.sky.twgpub.ad_player.Adver;
import com.sky.twgpub.ad_player.AdverIndex;
import com.drateza.obj.entity.ChannelEntity;
import com.teldevia.Cons;
import com.teldevia.android.DebugInitDialog;
import com.teldevia.android.KCmdKt;
import com.teldevia.android.KConsKt;
import com.teldevia.android.MainActivity;
import com.teldevia.android.R;
import com.teldevia.android.api.AdApi;
import com.teldevia.android.api.Api;
import com.teldevia.android.api.ChannelApi;
import com.teldevia.android.api.GetActiviyListApi;
import com.teldevia.android.api.KSystemApi;
import com.teldevia.android.api.LoginApi;
import com.teldevia.android.api._360Api;
import com.teldevia.android.api.entity.LoginEntity;
import com.teldevia.android.api.entity.SystemEntity;
import com.teldevia.android.db.channel_db.ChannelDB;
import com.teldevia.android.google_ad.PageAd;
import com.teldevia.android.hami.HamiChecker;
import com.teldevia.android.hami.KHamiChecker;
import com.teldevia.android.login.BaseLogin;
import com.teldevia.android.login.FbLoginMgr;
import com.teldevia.android.obj.ExitMgr;
import com.teldevia.android.receiver.LoginReceiver;
import com.teldevia.android.tools.SPman;
import com.teldevia.android.tools.Tools;
import com.teldevia.base.KBaseActivity;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;
import com.teldevia.base.receiver.NetworkStateReceiver;
import com.teldevia.base.receiver.ReceiverManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.raltarex.istw.DATA;
import org.raltarex.istw.IsTw;
import org.raltarex.istw.IsTwListener;
import org.json.JSONObject;

import teldevia.com.play_module.ChData;
import teldevia.com.play_module.ItemType;
import teldevia.com.play_module.P2PManager;
import teldevia.com.play_module.PlayService;

/**
 * 引導程式頁，用來起始程式。<br>
 *
 */
public class InitActivity extends KBaseActivity implements PageAd.Listener {

    static final String logTag = InitActivity.class.getSimpleName();

    NetworkStateReceiver networkReceiver;
    AlertDialog networkDialog;

    /**
     * Set to null by startMainActivity, which makes any later proceed() call do nothing once the
     * page has moved on.
     */
    Handler flowHandler;
    /**
     * Read and advanced only inside handleMessage; its value is the number of the step that ran
     * last, and it starts from 0 in initFlowHandler.
     */
    int flowStep;

    /**
     * Created lazily by appendLog and shown to the developer in a dialog before entering the main
     * page in debuggable builds.
     */
    StringBuilder logBuffer;

    String fbId;
    String account, password;
    /**
     * Bundle saved by DebugInitDialog; it is assigned only on the debuggable path, and every read
     * of it is guarded by Cons.isDebuggable.
     */
    Bundle launchArgs;
    /**
     * Number of fallback attempts with the default account made after a login failure; doLogin
     * resets it to 0 before each new login.
     */
    int loginRetryCount;

    LoginReceiver loginReceiver;
    ChannelDB channelDb;

    PageAd pageAd;
    /**
     * hasAdult comes from the login result and mobileAdsReady from the MobileAds callback;
     * checkGoogleAd reads both to decide whether to request the page ad.
     */
    boolean hasAdult, mobileAdsReady;

    /**
     * Dropped in onDestroy so the ad player no longer holds this activity.
     */
    LaunchAd launchAd;

    /**
     * The receiver is still non-null here only if the network never became available, because
     * onNetworkChange unregisters it and clears it once it does; an exception from unregistering
     * is ignored.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (networkReceiver != null){
            try {
                unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (Exception ignored){

            }
        }
    }

    @Override
    public void onBackPressed() {
        // ExitMgr decides whether this back press should quit; when it returns true the whole
        // process ends instead of just finishing this page.
        if (ExitMgr.exit(this)) {
            System.exit(0);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_init);

        channelDb = new ChannelDB();
        SPman.clearHamiCount();
        // Must run before anything calls proceed(), otherwise proceed() finds no handler and the
        // flow never starts.
        initFlowHandler();

        if (SettingsKt.getIN_DEV_MOD()) {
            // The test-host switch can come from stored preferences only in dev mode; every other
            // build always uses the normal host.
            Api.IS_HOST_TEST = SPman.getHost();
        } else {
            Api.IS_HOST_TEST = false;
        }

        pageAd = new PageAd(this, this);

        if (SettingsKt.getGOOGLE_FORE_AD()) {
            // Only the first adapter in the status map is inspected; mobileAdsReady becomes true
            // only if the map has at least one entry.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(final InitializationStatus initializationStatus) {
                    MLogKt.logw(logTag, "MobileAds onInitializationComplete");
                    Iterator<String> it = initializationStatus.getAdapterStatusMap().keySet().iterator();
                    if (it.hasNext()) {
                        String key = it.next();
                        AdapterStatus adapterStatus = initializationStatus.getAdapterStatusMap().get(key);
                        MLogKt.logi(logTag, "MobileAds des=" + adapterStatus.getDescription() + ", name=" + adapterStatus.getInitializationState().name());
                        mobileAdsReady = true;
                    }
                }
            });
        }

        // The ad is loaded up front so that checkGoogleAd can later call request(); the flow
        // resumes through onPageAdDone.
        pageAd.load();

        networkReceiver = new NetworkStateReceiver(this) {
            @Override
            public void onNetworkChange(NetworkInfo info, boolean isAvailale) {
                // Any earlier "no internet" dialog is closed first, so at most one stays on screen
                // as the state flips.
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                if (isAvailale) {
                    // Unregistering right away means the flow starts only once, even if
                    // connectivity changes again; the first proceed() runs step 1.
                    unregisterReceiver(networkReceiver);
                    networkReceiver = null;
                    //網路以連線，開始流程
                    proceed();
                } else {
                    //無網路，提示離開。
                    networkDialog = new AlertDialog.Builder(InitActivity.this)
                            .setMessage(R.string.check_internet)
                            .setPositiveButton(R.string.exit_app, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    System.exit(0);
                                }
                            }).setCancelable(false).show();
                }
            }
        }.register(logTag);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Uses the application context so the service is not tied to this short-lived activity.
        PlayService.startService(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        launchAd = null;
        //註銷登入接收器
        ReceiverManager.unregister(loginReceiver, logTag);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first permission in the result is checked; an empty or null result counts as
        // denied.
        boolean allow = false;
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            allow = true;
        }
        //需先得到權限，再開始下一步。
        if (!allow) {
            // If the page is no longer running, a dialog cannot be shown, so the process exits at
            // once.
            if (!KBaseActivityKt.isRunning()) {
                System.exit(0);
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false)
                    .setMessage(R.string.get_permission);
            builder.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    System.exit(0);
                }
            });
            // show() can fail when the window token is gone; any failure here ends the process
            // instead of leaving the user on a blank page.
            try {
                builder.show();
            } catch (WindowManager.BadTokenException e) {
                System.exit(0);
            } catch (Exception e){
                System.exit(0);
            }
        }
    }

    /**
     * 檢查是否為使用hami線路
     */
    private void checkHami() {
        // A HAMI_CHECK_TYPE of 3 selects the KHamiChecker implementation and any other value
        // selects HamiChecker; both store the result with SPman.setHami and then advance the flow.
        if (SettingsKt.getHAMI_CHECK_TYPE() != 3) {
            new HamiChecker() {
                @Override
                protected void onHamiChecked(boolean is_hami) {
                    MLogKt.log(InitActivity.class.getSimpleName(), "is hami=" + is_hami);
                    SPman.setHami(is_hami);
                    proceed();
                }
            }.exec(InitActivity.class.getSimpleName() + " checkHami");
        } else {
            new KHamiChecker(){

                @Override
                public void isHami(boolean isHami) {
                    SPman.setHami(isHami);
                    proceed();
                }
            }.check();
        }

    }

    /**
     * 檢查IP是否為台灣。
     */
    private void checkIsTw() {
        // The IsTw callback stores the region flag and advances; the debuggable flag is passed to
        // exec.
        new IsTw(this, new IsTwListener() {
            @Override
            public void onResponse(DATA data, boolean is_tw) {
                MLogKt.logd(logTag, "is tw " + is_tw);
                SPman.setInTW(is_tw);
                proceed();
            }
        }).exec(Cons.isDebuggable);
    }

    /**
     * 檢查Token<br/>
     * 同一帳號只能一人登入使用，有兩個以以上的裝置登入同一個帳號，<br/>
     * 最後一個登入的裝置可以操作帳號，較早之前登入的裝置帳號會被登出。
     */
    private void checkLogin() {
        // An empty string here means no Facebook login; doLogin relies on this to decide whether
        // to clear Facebook data.
        fbId = SPman.getFacebook().getString("id", "");

        BaseLogin login = new BaseLogin(this);
        // A null result leaves account and password empty, which makes doLogin fall back to the
        // default account.
        ContentValues cv = login.checkLogined(logTag);
        password = "";
        account = "";
        if (cv != null) {
            account = cv.getAsString("account");
            password = cv.getAsString("password");
            //檢查是否有登出標記。
            if (cv.containsKey("logout")) {
                // A true logout flag wipes only the account, so the stored password is kept but is
                // not used by doLogin.
                boolean isLogin = cv.getAsBoolean("logout");
                if (isLogin) {
                    account = "";
                }
            }
        }
        MLogKt.log(logTag, "check login: " + account, 3);
        //會是single就是被登出。
        if (!TextUtils.isEmpty(account)) {
            // The account value "single" marks a session that was signed out because another
            // device logged in; in that case the password field carries the message to show.
            if (account.equals("single")) {
                //清除舊有登入資訊。
                SPman.clearLogin();
                account = "";
                //從SP取出提示訊息，取出後要清除掉。
                String msg = new String(password);
                password = "";
                //檢查頁面是否開啟，作為提示登出的依據。
                if (!KBaseActivityKt.isRunning()) {
                    System.exit(0);
                    return;
                }
                //顯示訊息通知使用者。
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The flow waits on this dialog; only the confirm button calls proceed(), and the
                // dialog cannot be cancelled.
                builder.setMessage(msg).setCancelable(false)
                        .setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        proceed();
                    }
                });
                if (KBaseActivityKt.isRunning()) {
                    try {
                        builder.show();
                    } catch (WindowManager.BadTokenException e) {
                        System.exit(0);
                    } catch (Exception e){
                        System.exit(0);
                    }
                } else {
                    System.exit(0);
                }
                return;
            }
        }
        //沒有被登出，不須額外處理。
        proceed();
    }

    /**
     * 檢查App更新狀態
     */
    private void checkVersion() {
        // Relies on loadSystemConfig (step 10) having stored the parameters; without them the app
        // cannot continue and shows the data error.
        SystemEntity.Paramter param = SPman.getParamter(logTag + " checkver");
        if (param == null) {
            systemErrorAndClose();
            return;
        }
        // Example: server app_ver 120 against local versionCode 118 shows the update dialog, while
        // 118 against 118 continues without one.
        int netV = param.app_ver;
        int v = Tools.getVersionCode(this);
        int fUpdate = param.forceupdate;
        //檢查版本號，網路取回的版本號如果新於當前應用程式版本號，提示更新。
        if (netV <= v) {
            proceed();
        } else {
            //檢查頁面是否開啟，作為提示更新的依據。
            if (!KBaseActivityKt.isRunning()) {
                System.exit(0);
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            //需提示更新
            builder.setCancelable(false);
            builder.setMessage(R.string.update_msg);
            //更新按鈕
            builder.setPositiveButton(getString(R.string.to_update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The short delay gives the store intent time to launch before the process
                    // exits.
                    Tools.toGooglePlay(InitActivity.this);
                    KBaseActivityKt.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.exit(0);
                        }
                    }, 300);
                }
            });
            //no force update
            if (fUpdate == 0) {
                // A forceupdate value of 0 adds a skip button that continues the flow; any other
                // value leaves only the update button, so the user cannot go on.
                builder.setNegativeButton(getString(R.string.update_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        proceed();
                    }
                });
            }
            if (KBaseActivityKt.isRunning()) {
                try {
                    builder.show();
                } catch (WindowManager.BadTokenException e) {
                    System.exit(0);
                } catch (Exception e){
                    System.exit(0);
                }
            } else {
                System.exit(0);
            }
        }
    }

    /***
     * 顯示除錯設定
     * 檢查是否為除錯模式，當時除錯模式顯示調整設定對話框。
     */
    private void checkDebugInit() {
        // In debuggable builds the flow pauses until the settings dialog is saved.
        if (Cons.isDebuggable) {
            new DebugInitDialog(this) {
                @Override
                protected void onSettingsSaved(Bundle bundle) {
                    launchArgs = bundle;
                    //檢查是否要每次重讀系統值。
                    if (bundle.getBoolean(DebugInitDialog.KEY_SYSTEM_API)) {
                        // With the "systemapi" option set, loadSystemConfig only shows the raw
                        // data with an exit button and does not call proceed(), so the flow ends
                        // there.
                        loadSystemConfig();
                    } else {
                        //透過處理器決定下一步流程。
                        proceed();
                    }
                }
            }.show();
        } else {
            //透過處理器決定下一步流程。
            proceed();
        }
    }

    /**
     * 取得系統廣告、廣告跑馬燈內容資料。
     */
    private void fetchAds() {
        // The ad list is stored whatever its content; the splash ad plays only when the index list
        // has entries.
        new AdApi(this) {
            @Override
            public void done(List<Adver> ads, List<AdverIndex> idx) {
                SPman.setAdver(ads);
                if (idx != null && idx.size() > 0) {
                    ImageView img = findViewById(R.id.imgAD);
                    List<String> urls = new ArrayList<>();
                    for (AdverIndex obj : idx) {
                        // Null index entries are skipped, so the URL list can be shorter than idx.
                        if (obj != null)
                            urls.add(obj.img);
                    }
                    // The flow continues from LaunchAd.onFinish, so startup waits until the splash
                    // images have finished.
                    launchAd = new LaunchAd(InitActivity.this) {
                        @Override
                        protected void onFinish() {
                            proceed();
                        }
                    };
                    launchAd.start(img, urls);
                } else {
                    proceed();
                }
            }
        }.get();
    }

    /**
     * 讀取360度影片資料<br>
     * Debug模式下直接於當前呼叫時觸發預載。
     */
    private void load360Data() {
        new _360Api(InitActivity.this) {
            @Override
            protected void onDataReady() {
                // In debuggable builds the video lists for categories 0 to 3 are fetched right
                // away, before the flow continues.
                if (Cons.isDebuggable) {
                    //預載所有資料。
                    KConsKt.get_360Entity().getVideos(0);
                    KConsKt.get_360Entity().getVideos(1);
                    KConsKt.get_360Entity().getVideos(2);
                    KConsKt.get_360Entity().getVideos(3);
                }
                //透過處理器決定下一步流程。
                proceed();
            }
        }.get();
    }

    /**
     * 取得活動列表
     */
    private void loadActivityList() {
        //設定忽略活動時跳過活動資料。
        if (SettingsKt.getIGNORE_ACT()) {
            // With IGNORE_ACT set, the step is skipped without reading the system parameters.
            proceed();
            return;
        }
        //確認系統設定
        SystemEntity.Paramter param = SPman.getParamter(logTag);
        // The activity list request is fire-and-forget: the flow continues at once and does not
        // wait for it, and when actopen is not 1 or there are no parameters nothing is fetched.
        if (param != null && param.actopen == 1) {
            //當有開啟活動頁面時，則下載活動圖資料
            new GetActiviyListApi(this);
        }
        //透過處理器決定下一步流程。
        proceed();
    }

    /**
     * 取得頻道<br>
     * 取得頻道後會註冊登入接收器，進行頻道比較動作。
     */
    private void loadChannels() {
        //取得頻道。
        new ChannelApi(InitActivity.this) {

            @Override
            protected void onChannelsLoaded(List<ChannelEntity.Group> groups, String log) {
                // A null or empty channel list is treated as broken server data, and the app shows
                // an error and exits.
                if (groups == null || groups.size() == 0) {
                    //錯誤處理
                    showDataErrorAndExit();
                    return;
                }
                // The receiver is registered only once because loginRegister checks for an
                // existing one; after that its comparison callback reruns comparisonChannel.
                appendLog(log);
                //註冊事件接收器。
                loginRegister();
                //透過處理器決定下一步流程。
                proceed();
            }

        }.get(logTag + ": getChannelApi");
    }

    /**
     * 設定頻道與登入資料比較
     */
    public void comparisonChannel() {
        //確認DB支援
        if (channelDb == null) {
            // Recreated if missing, because this method can also run from the login receiver.
            channelDb = new ChannelDB();
        }

        // Looks up the locally stored channel group whose name is the match_channel_name string
        // and answers through the listener.
        channelDb.getGroupByName(this, getString(R.string.match_channel_name),
                new ChannelDB.GetGroupListener() {
                    @Override
                    public void done(ChannelEntity.Group group) {
                        // With no stored group, loadChannels is run again; its success path calls
                        // proceed() and so advances the flow.
                        if (group == null) {
                            //沒有頻道DB，因就請頻道API重取資料。
                            loadChannels();
                            return;
                        }

                        // Maps channel id to channel for the stored group; a duplicate id keeps
                        // the last channel.
                        Map<Object, ChannelEntity.Channel> channelMap = new HashMap<>();
                        for (ChannelEntity.Channel option : group.channels) {
                            channelMap.put(option.id, option);
                        }

                        List<String> strList = new ArrayList<>();
                        List<LoginEntity.Group> tempBindGroupList = new ArrayList<>();
                        // Login groups whose names contain any of these keywords are left out; the
                        // rest are collected for binding.
                        List<LoginEntity.Group> groups = SPman.getLoginGroups();
                        for (int i = 0; i < groups.size(); i++) {
                            LoginEntity.Group g = groups.get(i);
                            if (g != null) {
                                String name = g.name;
                                if (!name.contains("監看")
                                        && !name.contains("廣播")
                                        && !name.contains("舒活")
                                        && !name.contains("驚艷")
                                        && !name.contains("舒情")
                                        && !name.contains("TV")) {
                                    tempBindGroupList.add(g);
                                }
                            }
                        }

                        // Collects each channel id from the kept groups once, using list contains,
                        // so repeated ids across groups are added only once.
                        for (int j = 0; j < tempBindGroupList.size(); j++) {
                            LoginEntity.Group g = tempBindGroupList.get(j);
                            for (int k = 0; k < g.channels.size(); k++) {
                                String cId = g.channels.get(k).chid;
                                if (!strList.contains(cId)) {
                                    strList.add(cId);
                                }
                            }
                        }

                        // This method runs both as flow step 25 and from the login receiver, and
                        // each run calls proceed().
                        proceed();
                    }
                }, logTag + " 0");
    }

    /**
     * 取得系統設定資料
     */
    private void loadSystemConfig() {
        new KSystemApi(this) {

            @Override
            public void done(SystemEntity.Data data, String log) {
                // In the debuggable build with the "systemapi" option, the response is only shown
                // as JSON with an exit button, and the flow stops here.
                if (Cons.isDebuggable && launchArgs.getBoolean(DebugInitDialog.KEY_SYSTEM_API)) {
                    AlertDialog.Builder b = new AlertDialog.Builder(InitActivity.this);
                    b.setMessage(data == null ? "NULL" :
                            new Gson().toJson(data));
                    b.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    }).show();
                    return;
                }
                //設定記錄訊息
                appendLog(log);
                //確認系統設定
                SystemEntity.Paramter param = SPman.getParamter(logTag + " getSystemApi");
                // The error is shown only when both the stored parameters and the response are
                // null; otherwise the flow continues.
                if (param == null && data == null) {
                    //錯誤處理
                    showDataErrorAndExit();
                } else {
                    // A failure while applying clickcount, including missing parameters, is
                    // swallowed so that startup still moves on.
                    try {
                        int countDown = param.clickcount;
                        ChannelClickMan.setMax(InitActivity.this, countDown);
                    } catch (Exception ignored) {

                    }
                    //透過處理器決定下一步流程。
                    proceed();
                }
            }
        }.get();
    }

    /**
     * google 廣告會被後台登入帳號影響。
     */
    private void checkGoogleAd() {
        // The page ad is never requested when the login reported adult content or foreground ads
        // are turned off.
        if (!hasAdult && SettingsKt.getGOOGLE_FORE_AD()) {

            if (mobileAdsReady) {
                List<LoginEntity.Group> groupList = SPman.getLoginGroups();
                //透過群組判斷登入帳號是否為體驗帳號。
                for (LoginEntity.Group group : groupList) {
                    String name = group.name;
                    // A login group whose name contains "體驗" marks the trial account; only that
                    // account gets the page ad.
                    if (name.contains("體驗")) {
                        // Returns without proceed(); onPageAdDone continues the flow once the ad
                        // is done.
                        pageAd.request();
                        return;
                    }
                }
            }

            // Reached when MobileAds is not ready or no trial group exists, so startup goes on
            // without an ad.
            proceed();
        } else {
            MLogKt.log(logTag, "MobileAds has adult and next step........................", 1);
            proceed();
        }
    }

    /**
     * 核心初始化動作
     */
    private void initCore() {
        //P2P偵測功能
        SystemEntity.Paramter param = SPman.getParamter("initCore");
        // A msg_sec value greater than 0 in the stored parameters means the server allows P2P.
        boolean wannaP2P = param.msg_sec > 0;
        appendLog("系統設定開放使用P2P? " + wannaP2P);
        boolean p2p;
        // P2P stays on only if it was already enabled in PlayService and the server allows it; a
        // prior false always wins.
        if (PlayService.useP2P) {
            p2p = wannaP2P;
        } else {
            //如果頻道不需P2P一律不使用這個功能
            appendLog("頻道不需P2P");
            p2p = false;
        }

        // The debug "stream" option overrides the result: 1 forces P2P on and 2 forces it off, and
        // both write msg_sec back to the stored parameters so later reads agree.
        if (Cons.isDebuggable) {
            int i = launchArgs.getInt(DebugInitDialog.KEY_STREAM);
            if (i == 1) {
                param.msg_sec = 1;
                SPman.setParamter(param);
                p2p = true;
            } else if (i == 2) {
                param.msg_sec = 0;
                SPman.setParamter(param);
                p2p = false;
            }

        }
        appendLog(p2p ? "使用P2P" : "不使用P2P");


        PlayService.useP2P = p2p;
        // Every path out of this method ends in enterMain, so when initCore is called directly
        // from checkCachedData the remaining numbered steps are skipped.
        if (!p2p) {
            enterMain("try");
            return;
        }

        // When the P2P core is already running, it is not started again.
        if (P2PManager.isInited()) {
            enterMain("P2PManager.hasCore");
            return;
        }

        // A debug run without the "core" option turns P2P off in PlayService, but the service
        // below is still started.
        if (Cons.isDebuggable) {
            //除錯設定未開啟核心時不使用P2P
            if (!launchArgs.getBoolean(DebugInitDialog.KEY_CORE)) {
                PlayService.useP2P = false;
            }
        }
        KCmdKt.startService();
        enterMain("after call init core");
    }

    private void checkFbLogin() {
        // The Facebook login info is only logged; its callback also calls proceed().
        new FbLoginMgr() {
            @Override
            public void onGetLoginInfo(JSONObject obj, GraphResponse response) {
                if (obj != null) {
                    MLogKt.log(InitActivity.class.getSimpleName(), new Gson().toJson(obj), 2);
                }
                proceed();
            }
        };
        // The flow advances right away, without waiting for the Facebook callback.
        proceed();
    }

    /**
     * Posts an empty message so the next step runs on a later turn of the handler's looper and not
     * inside the current call.
     */
    private void proceed() {
        if (flowHandler != null) {
            flowHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 檢查暫存資料，
     */
    private void checkCachedData() {
        //檢查是否強制更新。
        if (KConsKt.getFLAG_REFRESH()) {
            // The refresh flag is cleared first, so the forced reset happens only once per refresh
            // request.
            KConsKt.setFLAG_REFRESH(false);
            getSharedPreferences("DataProvider", 0);
            //強制更新時要讓使用者再輸入一次密碼。
            SettingsKt.setPwdAgain(true);
            // Drops the saved channel data and asks for the password again, then runs the full
            // flow from step 3.
            PlayService.setChDataWithoutHold(null);
            //透過處理器決定下一步流程。
            proceed();
            return;
        }

        //取得SP記錄之系統設定
        SystemEntity.Paramter param = SPman.getParamter(logTag + " checkData");
        // The current channel data is read up front and is used only to tell whether a radio
        // stream is playing.
        ChData data = PlayService.getChData();
        //檢查，無系統設定資料就強制重新登入。
        if (param != null) {
            MLogKt.log(logTag, new Gson().toJson(param), 2);
            long lastbackTime = SPman.getPauseTime();
            long nowTime = System.currentTimeMillis() / 1000L;

            // A back_sec of 0 falls back to 30 seconds.
            long backSecconds = param.back_sec;
            if (backSecconds == 0) {
                backSecconds = 30L;
            }
            MLogKt.log(logTag, "ab1 preview_sec:" + backSecconds);
            SPman.refresh(true);
            // Example: paused at 1000 s with a now of 1045 s and a limit of 30 gives 45 > 30, so
            // the stored data counts as stale.
            if (nowTime - lastbackTime > backSecconds) {
                boolean isRadio = false;
                // Only a radio item that is playing counts; a null item or a null item type counts
                // as not radio.
                if (PlayService.isPlaying()) {
                    if (data != null) {
                        ItemType itemType = data.itemType;
                        if (itemType != null) {
                            isRadio = itemType.equals(ItemType.RADIO);
                        }
                    }
                }
                // While radio is playing, the login steps are skipped and the page goes straight
                // to initCore and the main page, with the password asked again.
                if (isRadio) {
                    SettingsKt.setPwdAgain(true);
                    SPman.refresh(true);
                    initCore();
                } else {
                    // Clearing the stored parameters makes the following steps fetch the system
                    // settings and log in again from scratch.
                    SettingsKt.setPwdAgain(true);
                    //觸發呼叫登入流程。
                    SPman.setParamter(null);
                    //透過處理器決定下一步流程。
                    proceed();
                }

            } else {
                // Returning within the time limit reuses the cached state and goes straight to
                // initCore, skipping every remaining step.
                SPman.refresh(true);
                initCore();
            }
        } else {
            // With no stored parameters, the full startup flow runs from step 3.
            proceed();
        }
    }

    /**
     * Logs in with the account found by checkLogin, or with the default account if none was found.
     */
    private void doLogin() {
        //尚未登入，準備參數改為登入頻道。
        if (TextUtils.isEmpty(account)) {
            //尚未有登入帳號資料登入，改用預設帳號密碼登入。
            account = getString(R.string.default_account);
            password = getString(R.string.default_password);
            // Any Facebook login is cleared when falling back to the default account, so fbId
            // stays empty for this login.
            if (!TextUtils.isEmpty(fbId)) {
                fbId = "";
                SPman.clearFacebook();
                FbLoginMgr.logout();
            }
        }

        // On success, hasAdult is kept for checkGoogleAd and the flow advances.
        loginRetryCount = 0;
        new LoginApi(this) {

            @Override
            protected void onLoginResult(LoginEntity loginEntity, boolean hasAdult) {
                InitActivity act = InitActivity.this;
                act.hasAdult = hasAdult;
                act.proceed();
            }

            @Override
            protected void onLoginFailed(boolean fromCache) {
                // Gives up after three fallback retries.
                if (loginRetryCount >= 3) {
                    //顯示通知離開系統。
                    showLoginFailDialog();
                    return;
                }
                //取得預設登入資訊。
                String dAcc = getString(R.string.default_account);
                String dPwd = getString(R.string.default_password);
                // If the account that just failed is already the default one, a retry cannot help,
                // so the failure dialog is shown at once.
                if (bundle.account.equals(dAcc)) {
                    showLoginFailDialog();
                    return;
                }
                // The default credentials are stored before retrying, so the next startup also
                // uses them.
                SPman.setLogin(dAcc, dPwd, 0, 0, "", "0");
                InitActivity.this.loginRetryCount += 1;

                toLogin(dAcc, dPwd, fbId, InitActivity.class.getSimpleName() + " failed");
            }
        }.toLogin(account, password, fbId, InitActivity.class.getSimpleName() + " 0");
    }

    /**
     * 因為線上資料有所異常，無法取得必要資料。
     */
    private void showDataErrorAndExit() {
        // A dialog needs a live page, so the process exits if the page is gone or if show()
        // throws.
        if (!KBaseActivityKt.isRunning()) {
            System.exit(0);
            return;
        }
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("連接資料有誤，請稍候再試");
            builder.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    System.exit(0);
                }
            });
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            System.exit(0);
        } catch (Exception e){
            System.exit(0);
        }
    }

    /**
     * Builds the handler that runs the startup steps in order; proceed() is the only thing that
     * posts to it.
     */
    private void initFlowHandler() {
        flowStep = 0;
        // Created on the thread that runs onCreate, so every step runs there one after another.
        flowHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // The comparison uses the value before the increment, so the step runs with the
                // new value. Example: after step 3, the next message moves flowStep to 4, finds no
                // match and continues, then moves it to 5 and runs checkHami. Once flowStep goes
                // past 40, messages do nothing.
                while (flowStep++ <= 40) {
                    MLogKt.log(InitActivity.class.getSimpleName(), "flowHandle: " + flowStep);
                    // Step numbers run in this order: 1 debug, 2 cache, 3 region, 5 hami, 8
                    // Facebook, 10 system, 12 ads, 14 version, 15 360, 18 channels, 20 and 23
                    // login, 25 compare, 26 activities, 28 page ad, 30 core, 32 main.
                    switch (flowStep) {

                        case 1://DEBUG功能
                            checkDebugInit();
                            break;

                        default:
                            // Numbers with no step fall through to continue, so one message runs
                            // exactly one step and then breaks out of the loop.
                            if (flowStep == 2) {
                                checkCachedData();
                            } else if (flowStep == 3) {
                                checkIsTw();
                            } else if (flowStep == 5) {
                                checkHami();
                            } else if (flowStep == 8) {
                                checkFbLogin();
                            } else if (flowStep == 10) {
                                loadSystemConfig();
                            } else if (flowStep == 12) {
                                fetchAds();
                            } else if (flowStep == 14) {
                                checkVersion();
                            } else if (flowStep == 15) {
                                load360Data();
                            } else if (flowStep == 18) {
                                loadChannels();
                            } else if (flowStep == 20) {
                                checkLogin();
                            } else if (flowStep == 23) {
                                doLogin();
                            } else if (flowStep == 25) {
                                comparisonChannel();
                            } else if (flowStep == 26) {
                                loadActivityList();
                            } else if (flowStep == 28) {
                                checkGoogleAd();
                            } else if (flowStep == 30) {
                                // Any exception from initCore is caught here, so it does not
                                // escape handleMessage.
                                try {
                                    initCore();
                                } catch (Exception ignored) {

                                }
                            } else if (flowStep == 32) {
                                enterMain("handler");
                            } else {
                                //此步驟無動作，繼續下一步。
                                continue;
                            }
                    }
                    break;
                }
            }
        };
    }

    private void startMainActivity() {
        // Clearing the handler stops the flow: later callbacks that call proceed() are ignored.
        flowHandler = null;
        if (logBuffer != null) {
            logBuffer = null;
        }
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK removes this page and anything under it from the task,
        // so back from main does not return here.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("hasInit", true);
        startActivity(i);
        finish();
    }

    /**
     * Null or empty text is ignored; entries are joined with newlines, so "a" then "b" gives
     * "a\nb".
     */
    private void appendLog(String log) {
        if (TextUtils.isEmpty(log)) {
            return;
        }

        if (logBuffer == null) {
            logBuffer = new StringBuilder();
        }

        if (logBuffer.length() > 0) {
            logBuffer.append("\n");
        }

        logBuffer.append(log);
    }

    private void enterMain(String step) {
        MLogKt.log(logTag, "before to main from: " + step, 3);
        // In debuggable builds with a non-empty log, the log is shown first, and the main page
        // opens only after "next" is tapped.
        if (Cons.isDebuggable) {
            if (logBuffer != null && logBuffer.length() != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage(logBuffer.toString());
                builder.setPositiveButton("next", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startMainActivity();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Exit App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
                builder.create().show();
            } else {
                startMainActivity();
            }
        } else {
            startMainActivity();
        }
    }

    /**
     * Shown when login cannot succeed; the only button ends the process, and a page that is gone
     * or a failed show() exits at once.
     */
    void showLoginFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.err_login_fail);
        builder.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
        if (KBaseActivityKt.isRunning()) {
            try {
                builder.show();
            } catch (WindowManager.BadTokenException e) {
                System.exit(0);
            } catch (Exception e){
                System.exit(0);
            }
        } else {
            System.exit(0);
        }
    }

    /**
     * Called by PageAd when the requested page ad has finished, which resumes the flow after
     * checkGoogleAd.
     */
    @Override
    public void onPageAdDone() {
        proceed();
    }

    /**
     * Registers the login receiver only once; its comparison callback reruns comparisonChannel,
     * and ReceiverManager unregisters it in onDestroy.
     */
    public void loginRegister() {
        if (loginReceiver == null) {
            loginReceiver = new LoginReceiver(this) {
                @Override
                public void comparison() {
                    InitActivity.this.comparisonChannel();
                }
            };
            ReceiverManager.register(loginReceiver, logTag);
        }

    }


}
