/*
 * Hosts the main video screen together with the navigation drawer and the action tab bar, and
 * decides on every start and resume whether to keep running or to restart through InitActivity.
 * onCreate checks for stored channel data, then wires the drawer, the tab bar and VideoFragment
 * through listener objects that call back into this class. onResume registers receivers, installs
 * the MainActivityCall bridge, resumes or stops playback and broadcasts the default group. onPause
 * undoes most of that. Many paths (Facebook logout, forced logout, purchases, long pauses) end the
 * same way: they set FLAG_REFRESH, start InitActivity and finish. The static PAUSE, navigationView
 * and ACTIVITY_COUNT fields carry state between instances.
 */
package com.teldevia.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.snackbar.Snackbar;
import com.sky.twgpub.PreviewRecord;
import com.drateza.mucore.launch.MuCoreKt;
import com.drateza.obj.entity.ChannelEntity;
import com.teldevia.Cons;
import com.teldevia.MainActivityCall;
import com.teldevia.MainActivityInterface;
import com.teldevia.android.actionbar.ActionTabBar;
import com.teldevia.android.activity.ActivityFragment;
import com.teldevia.android.activity.JoinActivityFragment2;
import com.teldevia.android.activity.JoinActivityFragmentWeb;
import com.teldevia.android.activity.ShowDialog;
import com.teldevia.android.api.BindApi;
import com.teldevia.android.api.ChannelApi;
import com.teldevia.android.api.GetActiviyListApi;
import com.teldevia.android.api.LoginApi;
import com.teldevia.android.api.entity.LoginEntity;
import com.teldevia.android.api.entity.SystemEntity;
import com.teldevia.android.billing.BillingSuccessResponseApi;
import com.teldevia.android.billing.InAppBilling;
import com.teldevia.android.billing.OwnedItem;
import com.teldevia.android.db.channel_db.ChannelDB;
import com.teldevia.android.hami.KHamiChecker;
import com.teldevia.android.launch.InitActivity;
import com.teldevia.android.login.FbLoginMgr;
import com.teldevia.android.login.LoginFragment;
import com.teldevia.android.navigation.NavigationView;
import com.teldevia.android.obj.ExitMgr;
import com.teldevia.android.obj.MemoryMan;
import com.teldevia.android.obj.RadioRemoteView;
import com.teldevia.android.receiver.ChangeChannelGroupReceiver;
import com.teldevia.android.receiver.LoginReceiver;
import com.teldevia.android.record.RecordSender;
import com.teldevia.android.register.RegisterFragment;
import com.teldevia.android.tools.SPman;
import com.teldevia.android.tools.Tools;
import com.teldevia.android.v360.VR_Receiver;
import com.teldevia.android.v360.Video360Activity;
import com.teldevia.android.video.ActionBarTabEnum;
import com.teldevia.android.video.AdultPasswordDialog;
import com.teldevia.android.video.ChannelListView;
import com.teldevia.android.video.QueryMan;
import com.teldevia.android.video.VideoFragment;
import com.teldevia.android.video.channel_list_adapter.VodApi;
import com.teldevia.base.KBaseActivity;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.OnBackPressListener;
import com.teldevia.base.SettingsKt;
import com.teldevia.base.receiver.ReceiverManager;
import com.teldevia.base.receiver.TimeUpdatedReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import teldevia.com.play_module.ChData;
import teldevia.com.play_module.ItemType;
import teldevia.com.play_module.P2PManager;
import teldevia.com.play_module.PlayService;
import teldevia.com.play_module.RecordMgr2;
import teldevia.com.play_module.receivers.BatteryStatusReceiver;

import static com.teldevia.base.MLogKt.logd;
import static com.teldevia.base.MLogKt.loge;
import static com.teldevia.base.MLogKt.logi;
import static com.teldevia.base.MLogKt.logv;
import static com.teldevia.base.MLogKt.logw;

/**
 * Implements OnGetBuyListener so that InAppBilling can report a completed purchase to onGetBuy,
 * which sends it to the server and then reloads the app.
 */
public class MainActivity extends KBaseActivity implements InAppBilling.OnGetBuyListener {

    static final String TAG = MainActivity.class.getSimpleName();
    LoginReceiver loginReceiver;
    BatteryStatusReceiver batteryReceiver;
    AlertDialog lowBatteryDialog;

    private VideoFragment videoFragment;
    /**
     * Set to true at the end of onPause and read by onResume and checkRefreshState to tell a
     * return from the background apart from a fresh start. checkRefreshState clears it at its end,
     * and onResume clears it when it redirects to InitActivity.
     */
    public static boolean PAUSE;
    /**
     * Static, so it keeps the drawer view found by the most recent onCreate. It is null until
     * then, which is why several callbacks check it before use.
     */
    public static NavigationView navigationView;

    private ChannelDB channelDb;

    private AdultPasswordDialog adultPasswordDialog;
    private TimeUpdatedReceiver timeUpdatedReceiver;
    private String account;
    private String password;

    /**
     * This class only reads it. When it is 0, onResume asks GetActiviyListApi for activities and
     * the drawer's ACTIVITY entry shows a "no activities" dialog. When it is 1, that entry jumps
     * straight to the single activity.
     */
    public static int ACTIVITY_COUNT;
    /**
     * Indexes in this list are the product positions used by navigationView.selectProduct, so a
     * loop index over it is passed directly as a drawer position.
     */
    public List<LoginEntity.Group> loginGroups;

    private CallbackManager facebookCallbackManager;
    private ProfileTracker profileTracker;

    /**
     * A snapshot of the stored login taken in onCreate. account and password are copied from it,
     * and later SPman changes do not update it.
     */
    private ContentValues loginValues;

    /**
     * Can be called more than once (onCreate and every onResume), because each object is built
     * only while its field is null. The callback manager only gets results through
     * onActivityResult, so it must exist before the Facebook login screen returns.
     */
    private void setupFacebook() {

        if (facebookCallbackManager == null) {

            // Facebook
            facebookCallbackManager = CallbackManager.Factory.create();

            // The login callback only logs the user id. All profile handling, including the server
            // login, happens in the ProfileTracker below.
            LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            String userId = loginResult.getAccessToken().getUserId();
                            logw( TAG,"login facebook user id=" + userId);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException error) {
                        }
                    }
            );
        }

        // Facebook
        if (profileTracker == null) {
            // The Facebook SDK starts tracking as soon as the tracker is constructed. onDestroy
            // calls stopTracking to end it.
            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    logi(TAG,"onCurrentProfileChanged");
                    // A null current profile means the Facebook session ended. Both stored
                    // Facebook and login data are cleared. If RegisterFragment.here is set, the
                    // flag is consumed and the app is not restarted; otherwise refreshApp reloads
                    // everything.
                    if (currentProfile == null) {
                        logi(TAG,"facebook logout.");
                        SPman.clearFacebook();
                        SPman.clearLogin();
                        if (RegisterFragment.here) {
                            RegisterFragment.here = false;
                            return;
                        }
                        refreshApp("profileTracker");
                        return;
                    }
                    String name = currentProfile.getName();
                    String id = currentProfile.getId();
                    String link = currentProfile.getLinkUri().toString();
                    String picture = currentProfile.getProfilePictureUri(120, 120).toString();
                    logi( TAG,"facebook name: " + name + " /id=" + id + " /link=" + link + " /photo=" + picture);

                    SPman.setFacebook(id, name, link, picture);
                    // Fragments are compared by simple class name. While LoginFragment is on
                    // screen, the profile is stored but no server login starts from here.
                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(getContainerId());
                    logw( TAG,"current fragment: " + (currentFragment == null ? null : currentFragment.getClass().getSimpleName()));

                    if (currentFragment == null || !currentFragment.getClass().getSimpleName().equals(LoginFragment.class.getSimpleName())) {

                        // The default account string and "single" (the value stored by a forced
                        // logout) both count as having no account. In those cases login is sent
                        // with an empty account and relies on the Facebook id.
                        if (!TextUtils.isEmpty(account)) {

                            if (account.equals(getString(R.string.default_account))) {
                                account = "";
                            }
                            if (account.equals("single")) {
                                account = "";
                            }
                        }
                        logw( TAG,"to login: " + account);

                        // Every branch of the login result leads to a restart or to the register
                        // screen. onLoginResult first broadcasts KEY_ACTION 200 to LoginReceiver,
                        // and then decides between binding and registering.
                        new LoginApi(MainActivity.this) {
                            @Override
                            protected void onLoginResult(LoginEntity result, boolean isAutoLogin) {
                                Intent intent = new Intent(LoginReceiver.class.getSimpleName());
                                intent.putExtra(LoginReceiver.KEY_ACTION, LoginReceiver.ACT_UPDATE);
                                sendBroadcast(intent );
                                // The account comes from the first entry of result.data.
                                String resultAccount = result.data.get(0).account;
                                logw( TAG,"login response account: " + resultAccount);

                                // For a real account, the Facebook id is bound to it, and success,
                                // error and skip all restart the app. For an empty, default or
                                // "single" account, the register screen is shown after a 1000 ms
                                // delay.
                                if (!TextUtils.isEmpty(resultAccount) && !resultAccount.equals(getString(R.string.default_account)) && !resultAccount.equals("single")) {
                                    new BindApi(MainActivity.this) {
                                        @Override
                                        protected void onBindResult(boolean needRefresh) {
                                            refreshApp("BindApi done");
                                        }

                                        @Override
                                        protected void onBindError() {
                                            refreshApp("BindApi error");
                                        }

                                        @Override
                                        protected void onBindSkipped() {
                                            refreshApp("BindApi pass");
                                        }
                                    }.bind(resultAccount, currentProfile.getId());
                                } else {
                                    KBaseActivityKt.getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            replaceFragment(RegisterFragment.getInstance(MainActivity.this, true, TAG + " LoginApi done"));
                                        }
                                    }, 1000L);
                                }
                            }

                            @Override
                            protected void onLoginFailed(boolean refreshAll) {
                                FbLoginMgr.logout();
                                SPman.clearFacebook();
                                SPman.clearLogin();
                                refreshApp("LoginApi failed");
                            }

                            @Override
                            protected void onLoginFinished() {
                                KBaseActivityKt.getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        replaceFragment(RegisterFragment.getInstance(MainActivity.this, true, TAG + " LoginApi onOnlyFbAndToRegister"));
                                    }
                                }, 1000L);
                            }
                        }.toLogin(account, password, id, TAG + " profileTracker");
                    }
                }
            };
        }
    }

    /**
     * Rebuilds the drawer from the given groups. hasBuy is false whenever billing was not set up
     * (OPEN_BILLING_IN_APP off). Called from onCreate and from LoginReceiver.update.
     */
    private void setupNavigation(@NonNull List<LoginEntity.Group> groups) {
        boolean hasBuy = (inAppBilling == null) ? false : inAppBilling.hasItem;
        navigationView.initView(new NavigationView.FunListener() {
            @Override
            public void onFunClicked(NavigationView.NavigationEnum fun) {

                if (fun == null) {
                    return;
                }

                // Every entry except SYSTEM_VER closes the drawer, so the version entry can be
                // tapped repeatedly while the drawer stays open.
                if (fun != NavigationView.NavigationEnum.SYSTEM_VER) {
                    closeDrawer();
                }

                switch (fun) {
                    case BUY:
                        // The purchase route is chosen by the BUY_TYPE setting: 0 opens the
                        // project URL, 1 uses in-app billing, and 2 picks between them based on
                        // the stored account.
                        handleBuy(SettingsKt.getBUY_TYPE());

                        break;

                    case ACTIVITY: {
                        loge( TAG,"ACTIVITY NUM:" + ACTIVITY_COUNT);

                        // With zero activities a dialog is shown. With exactly one, the user goes
                        // straight into it using the static JoinActivityFragment2.data. With more
                        // than one, the activity list is shown.
                        if (ACTIVITY_COUNT == 0) {
                            new ShowDialog(MainActivity.this, getString(R.string.no_activities));
                            return;
                        }
                        if (ACTIVITY_COUNT == 1) {

                            // A single activity with act_iscanjoin 0 is blocked for users whose
                            // account is non-empty and not "user". For them the same "no
                            // activities" dialog is shown.
                            if (JoinActivityFragment2.data.act_iscanjoin == 0 && !TextUtils.isEmpty(account) && !account.equals("user")) {
                                loge( TAG,"有帳號者無法參與");
                                new ShowDialog(MainActivity.this, "目前無可參與活動！");
                                return;
                            }

                            // act_type 3 opens the web-based join screen. Every other type uses
                            // JoinActivityFragment2.
                            if (JoinActivityFragment2.data.act_type == 3) {
                                replaceFragment(new JoinActivityFragmentWeb());
                            } else {
                                replaceFragment(new JoinActivityFragment2());
                            }

                        } else {
                            replaceFragment(new ActivityFragment());
                        }
                    }
                    break;

                    case LANGUAGE:
                        showLanguageDialog();
                        break;

                    case SYSTEM_VER:
                        // 點選 7 下
                        long time = System.currentTimeMillis();
                        // A gap of more than 800 ms since the previous tap restarts the count. For
                        // example, taps 500 ms apart reach 7 on the seventh tap. A 900 ms pause
                        // resets the count to 0, and the same tap then brings it back to 1.
                        if (time - lastClickTime > 800L) {
                            clickCount = 0;
                        }
                        lastClickTime = System.currentTimeMillis();
                        if (++clickCount >= 7) {
                            clickCount = 0;
                            // clearLogin runs only when CLICK_CLEAR_ACCOUNT is on, because &&
                            // short-circuits. The toast appears only if clearing reports success.
                            // The restart one second later happens either way.
                            if (SettingsKt.getCLICK_CLEAR_ACCOUNT() && SPman.clearLogin()) {
                                KBaseActivityKt.toast(MainActivity.this, "已清除帳號，請稍候");
                            }
                            KBaseActivityKt.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Clears preview records and sets the refresh flag before
                                    // restarting, so InitActivity reloads instead of reusing
                                    // cached state.
                                    PreviewRecord.clear();
                                    KConsKt.setFLAG_REFRESH(true);
                                    Intent it = new Intent(MainActivity.this, InitActivity.class);
                                    startActivity(it);
                                    finish();
                                }
                            }, 1000L);
                        }
                        break;

                    case SCANNER_LOGIN:

                        // The scanner fragment is shown only when canOpenScanner allows it.
                        if (ScannerFragment.canOpenScanner(MainActivity.this)) {

                            replaceFragment(ScannerFragment.getInstance(MainActivity.this));
                        }
                        break;
                }
            }

            @Override
            public void onProductClicked(int position) {


                closeDrawer();


                LoginEntity.Group group = null;
                try {
                    group = SPman.getLoginGroupByPosition(position);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                if (group == null) {
                    return;
                }

                if (group.channels == null || !(group.channels.size() > 0)) {
                    return;
                }
                if (channelDb == null) {
                    channelDb = new ChannelDB();
                }
                channelDb.getGroupByName(getApplicationContext(), group.name, new ChannelDB.GetGroupListener() {
                            @Override
                            public void done(ChannelEntity.Group data) {
                                if (data == null) {
                                    return;
                                }
                                if (data.channels == null || data.channels.isEmpty()) {
                                    return;
                                }
                                // The tab file type is taken from the group's first channel. Any
                                // group whose name contains 廣播 is forced to type 1, the same value
                                // playDefaultChannel treats as a 廣播 channel.
                                int type = data.channels.get(0).filetype;
                                if (data.name.contains("廣播")) {
                                    type = 1;
                                }
                                if (actionTabBar != null) {
                                    actionTabBar.setTabFiletype(type);
                                }
                            }
                        }, TAG + " 0"

                );
            }
        }, this, groups, hasBuy);
    }

    /**
     * An empty id does nothing. Otherwise the channel is looked up asynchronously. showAd is
     * turned off when the channel id is in the login's channel ids. For file type 1, the first
     * login group whose name contains 廣播電台 is highlighted in the drawer.
     */
    private void playDefaultChannel(final String defChannelId) {
        logw( TAG, "dex debug 預設播放頻道: " + defChannelId);
        if (!TextUtils.isEmpty(defChannelId)) {
            if (channelDb == null) {
                channelDb = new ChannelDB();
            }
            channelDb.getChannelById(getApplicationContext(), defChannelId, "defChannel",
                    new ChannelDB.GetChannelListener() {
                        @Override
                        public void done(ChannelEntity.Channel channel) {
                            if (channel == null) {
                                return;
                            }

                            logw( TAG, "dex debug find default channel: " + channel.name);
                            boolean t = SPman.getLoginChannelIds().contains(channel.id);
                            channel.showAd = !t;
                            KCmdKt.playChannel(channel, "" + TAG);

                            if (channel.filetype == 1) {
                                // 廣播
                                for (int i = 0; i < loginGroups.size(); i++) {
                                    if (loginGroups.get(i).name.contains("廣播電台")) {
                                        navigationView.selectProduct(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Radio playback is left running untouched. Anything else is stopped first, and then the
     * stored parameter decides what happens. With no parameter, playback stays stopped. With no
     * previous channel, the default channel starts after one second.
     */
    private void resumePlayback(final boolean hasInit) {

        ChData chData = PlayService.getChData();

        boolean needCloseChannel = true;

        if (chData != null && chData.itemType != null) {
            if (chData.itemType == ItemType.RADIO) {
                needCloseChannel = false;
            }
        }

        if (needCloseChannel) {
            KCmdKt.stopChannel();

            final SystemEntity.Paramter param = SPman.getParamter("playOnResume");
            if (param != null) {
                if (chData == null) {
                    // 尚無播放資料，播放預設頻道
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playDefaultChannel(param.def_chid);
                        }
                    }, 1000L);

                } else {

                    // Decision table: if PreviewRecord has an "all" end for preview_sec, play;
                    // otherwise play only when this is not a fresh init (hasInit false). A locked
                    // channel never resumes. For example, hasInit true with no record stops,
                    // hasInit false with no record plays, and a locked channel always stops.
                    boolean goToPlay = true;
                    if (!hasInit) {
                        logw( TAG, "退背景回來繼續播放-----------------------------");
                    }

                    if (PreviewRecord.getEnd("all", param.preview_sec) != null) {
                        logw( TAG, "有獎勵時間-----------------------------");
                    } else {
                        goToPlay = !hasInit;
                    }

                    if (chData.isLock) {
                        goToPlay = false;
                    }

                    if (goToPlay) {

                        KCmdKt.playChannel( TAG + ",onResume");
                    } else {
                        KCmdKt.stopChannel();
                    }
                }
            }
        }
    }

    /**
     * The parameter is cleared so InitActivity has to load it again, and FLAG_REFRESH makes the
     * next MainActivity resume accept the new data. The "from" argument is only logged.
     */
    private void refreshApp(String from) {
        logv( TAG,"refresh from: " + from);
        SPman.setParamter(null);//清除Paramter資料，確保能重新載入
        KConsKt.setFLAG_REFRESH(true);
        startActivity(new Intent(MainActivity.this, InitActivity.class));
        finish();
    }

    /**
     * Each receiver is created only while its field is null. The battery receiver's field is
     * nulled in onPause, and the time receiver's field is nulled through its OnUnregisterListener,
     * so both are rebuilt on the next resume.
     */
    private void registerReceivers() {

        // The time receiver is registered only when the stored stateupload value is positive.
        if (SPman.getStateupload() > 0 && timeUpdatedReceiver == null) {
            timeUpdatedReceiver = new TimeUpdatedReceiver(MainActivity.this) {
                @Override
                protected void onTimeUpdated() {

                    //回報觀看統計數量
                    UploadState.upload(getApplicationContext());

                    // Counts onTimeUpdated calls and sends the ad-show record on every
                    // SEND_AD_RECORD_MINUTE-th call. With a setting of 5, sends happen on calls 5,
                    // 10, 15, and so on. Stats are uploaded on every call.
                    if (++adRecordMinutes >= SettingsKt.getSEND_AD_RECORD_MINUTE()) {
                        adRecordMinutes = 0;
                        RecordMgr2.sendAdShow(getApplicationContext());
                    }
                }
            }.register(TAG, true, new TimeUpdatedReceiver.OnUnregisterListener() {
                        @Override
                        public void onUnregister() {
                            timeUpdatedReceiver = null;
                        }
                    }
            );
        }

        if (batteryReceiver == null) {
            batteryReceiver = new BatteryStatusReceiver() {
                @Override
                protected void onPowerChanged(boolean isPlugged) {
                    // Battery callbacks do nothing while KBaseActivityKt.isRunning is false, so no
                    // dialog is touched for an activity that is not running.
                    if (!KBaseActivityKt.isRunning()) {
                        return;
                    }
                    if (videoFragment != null) {
                        videoFragment.setCharging(isPlugged);
                    }
                    if (isPlugged) {
                        if (lowBatteryDialog != null && lowBatteryDialog.isShowing()) {
                            lowBatteryDialog.dismiss();
                        }
                    }
                }

                @Override
                protected void setBattery(final int scale, final int level) {

                    // The battery readout is shown only in debuggable builds with
                    // SHOW_BATTERY_STATUS on.
                    if (Cons.isDebuggable) {
                        if (SettingsKt.getSHOW_BATTERY_STATUS()) {
                            if (videoFragment != null) {
                                videoFragment.setBatteryStatusMsg(scale, level);
                            }
                        }
                    }
                }

                @Override
                protected void onBatteryLow() {
                    if (!KBaseActivityKt.isRunning()) {
                        return;
                    }
                    // Only one low-battery dialog exists at a time. It can only be closed with its
                    // button, or automatically when the charger is plugged in or the battery is
                    // reported okay. An exception thrown by show() is printed instead of
                    // propagating.
                    if (lowBatteryDialog != null && lowBatteryDialog.isShowing()) {
                        return;
                    }
                    lowBatteryDialog = new AlertDialog.Builder(MainActivity.this).create();
                    lowBatteryDialog.setMessage(getString(R.string.low_battery));
                    lowBatteryDialog.setCancelable(false);
                    lowBatteryDialog.setButton(getString(R.string.know), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            lowBatteryDialog.dismiss();
                        }
                    });
                    try {
                        lowBatteryDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onBatteryOkay() {
                    if (!KBaseActivityKt.isRunning()) {
                        return;
                    }
                    if (lowBatteryDialog != null && lowBatteryDialog.isShowing()) {
                        lowBatteryDialog.dismiss();
                    }
                }
            }.register(this);
        }

        if (loginReceiver == null) {
            // A forced logout with an empty message is ignored. Otherwise the login is stored as
            // "single", the parameter is cleared, the receiver unregisters itself and nulls its
            // field, and the app restarts through InitActivity after one second. update only
            // rebuilds the drawer from the stored groups.
            loginReceiver = new LoginReceiver(MainActivity.this) {
                @Override
                protected void onForceLogout(String msg) {

                    logv( TAG,"single login:" + msg);

                    if (TextUtils.isEmpty(msg)) return;
                    logw( TAG,"dex to InitActivity [LoginReceiver]");
                    // "single" is the marker that the profile tracker and handleBuy later treat as
                    // having no account.
                    SPman.setLogin("single", msg, 0, 0, "", "0");
                    SPman.setParamter(null);//清除Paramter資料，確保能重新載入
                    KBaseActivityKt.toast(getApplicationContext(), msg);
                    ReceiverManager.unregister(loginReceiver, TAG);
                    loginReceiver = null;
                    KConsKt.setFLAG_REFRESH(true);
                    KBaseActivityKt.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent it = new Intent(MainActivity.this, InitActivity.class);
                            startActivity(it);
                            finish();
                        }
                    }, 1000L);
                }

                @Override
                public void update() {
                    logw( TAG, "LoginReceiver update..........");
                    List<LoginEntity.Group> groups = SPman.getLoginGroups();
                    setupNavigation(groups);
                }
            };
            ReceiverManager.register(loginReceiver, TAG);
        }
    }

    /**
     * In landscape the tab bar and status bar are hidden and the drawer is locked closed. In
     * portrait both are restored.
     */
    private void setFullScreen(boolean hide) {
        if (hide) {

            hideActionbar();
            //隱藏狀態列
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            showActionbar();
        }
    }

    /**
     * After a language is chosen, MainActivity relaunches in a new, cleared task so every screen
     * is rebuilt.
     */
    private void showLanguageDialog() {
        new LanguageDialog(MainActivity.this) {
            @Override
            protected void onLanguageSelected() {

                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }.show();
    }

    private void handleBuy(int type) {

        switch (type) {

            // Type 0 does nothing when there is no stored parameter, and opens nothing when
            // projurl is empty.
            case 0://原來方式購買

                logw( TAG, "原來方式購買");
                SystemEntity.Paramter param = SPman.getParamter("initNavigation");
                if (param == null) {
                    return;
                }

                if (!TextUtils.isEmpty(param.projurl)) {
                    new Tools().openUrlPage(MainActivity.this, param.projurl);
                }
                break;

            case 1://導入內購購買

                logw( TAG, "導入內購購買");
                // Type 1 needs the billing object. It is null when OPEN_BILLING_IN_APP is off, and
                // then nothing happens.
                if (inAppBilling == null) {
                    return;
                }

                List<OwnedItem> owned = inAppBilling.queryOwnedItems();
                boolean hasBuy = inAppBilling.queryOwnedHasItem(owned, TAG + " toBuyPage");
                if (hasBuy) {

                    if (owned == null || owned.isEmpty()) {
                        return;
                    }

                    // Only the first owned item is used. The expiry shown is its purchase time
                    // plus the matching product's day count, or BILLING_DAY when the sku has no
                    // product. With day 30, the toast shows the purchase moment plus 30 calendar
                    // days in yyyy/MM/dd HH:mm.
                    OwnedItem item = owned.get(0);
                    List<SystemEntity.Product> products = SPman.getProduct();

                    Map<String, SystemEntity.Product> map = new HashMap<>();
                    for (SystemEntity.Product p : products) {
                        map.put(p.key, p);
                    }

                    SystemEntity.Product product = null;
                    if (map.containsKey(item.sku)) {
                        product = map.get(item.sku);
                    }

                    int day = SettingsKt.getBILLING_DAY();
                    if (product != null) {
                        day = product.day;
                    }

                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(item.purchaseData.purchaseTime);
                    c.add(Calendar.DATE, day);
                    Toast.makeText(this, "購買項目有效日期到\n" + sdf.format(c.getTime()), Toast.LENGTH_LONG).show();

                } else {
                    List<SystemEntity.Product> products = SPman.getProduct();
                    // Product keys starting with "r" go to slot 1 and all others to slot 0. A
                    // later key overwrites an earlier one in the same slot. For keys "a" and "r1",
                    // a build with BILLING_ITEM_FOR_DEBUG buys "a" and any other build buys "r1".
                    // An empty slot shows an error toast.
                    String[] skus = new String[2];
                    for (SystemEntity.Product p : products) {
                        if (p.key.startsWith("r")) {
                            skus[1] = p.key;
                        } else {
                            skus[0] = p.key;
                        }
                    }
                    String sku;
                    if (SettingsKt.getBILLING_ITEM_FOR_DEBUG()) {
                        sku = skus[0];
                    } else {
                        sku = skus[1];
                    }
                    if (TextUtils.isEmpty(sku)) {
                        Toast.makeText(this, "發生錯誤", Toast.LENGTH_SHORT).show();
                    } else {
                        inAppBilling.requestBuy(sku);
                    }
                }
                break;

            case 2://如果原已有帳號, 先用原來方式購買, 否則導入內購購買

                logi( TAG, "如果原已有帳號, 先用原來方式購買, 否則導入內購購買");
                // A real, logged-in account (non-empty, not "single", logout false) uses the
                // original URL purchase. Anyone else goes through in-app billing.
                ContentValues cv = SPman.getLogin();
                String account = cv.getAsString("account");
                boolean logout = cv.getAsBoolean("logout");
                if (!TextUtils.isEmpty(account) && !account.equals("single") && !logout) {
                    //使用原來購買方式
                    handleBuy(0);
                } else {
                    //使用內購購買方式
                    handleBuy(1);
                }
                break;
        }
    }

    /**
     * The stored value is written only when the checker's answer differs from it. This check runs
     * when the player asks for it through PlayCmdListener.verifyHami.
     */
    private void checkHami() {
        KHamiChecker hamiChecker = new KHamiChecker() {
            @Override
            public void isHami(boolean isHami) {
                if (isHami != SPman.isHami()) {
                    SPman.setHami(isHami);
                }
            }
        };

        hamiChecker.check();
    }

    /**
     * The intent's action string is ChangeChannelGroupReceiver's simple class name, and the number
     * travels in the "action" extra.
     */
    private void sendChannelGroupChange(int action) {
        Intent intent = new Intent(ChangeChannelGroupReceiver.class.getSimpleName());
        intent.putExtra(ChangeChannelGroupReceiver.KEY_ACT, action);
        sendBroadcast(intent);
    }

    /**
     * Registered in every onResume and unregistered and nulled in every onPause, so it never
     * outlives a pause.
     */
    VR_Receiver vrReceiver;

    /**
     * Returns true only when the drawer was open and is now closing. onBackPressed uses this
     * result to decide whether the back press was consumed.
     */
    @Override
    public boolean closeDrawer() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    @Override
    public void hideActionbar() {
        if (actionTabBar != null) {
            actionTabBar.setVisibility(View.GONE);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            //ToggleBar禁止用手勢拉出來
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
        }
    }

    @Override
    public void navigationHide() {
        closeDrawer();
    }

    private ActionTabBar actionTabBar;
    /**
     * Set by onBackPressed just before exiting so that onPause skips stopChannel. onPause then
     * resets it.
     */
    boolean exiting;

    private InAppBilling inAppBilling;

    /**
     * Billing gets the result first. When it claims the result, Facebook never sees it and
     * PlayService.playFlag is left unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (inAppBilling != null) {
            boolean responseOk = inAppBilling.isBillingResponse(requestCode, resultCode, data);
            if (responseOk) return;
        }

        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        PlayService.playFlag = false;
    }

    /**
     * Back is handled by the first step that claims it: the fragment's listener, the fragment back
     * stack, closing an open search view on the video screen, closing the drawer, then default
     * back while radio plays. After that, ExitMgr must agree to exit.
     */
    @Override
    public void onBackPressed() {

        //Give the fragment a chance to override onBackPressed
        OnBackPressListener listener = KBaseActivityKt.getOnBackPressListener();
        if (listener != null && listener.onBackPress()) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {

            super.onBackPressed();
            return;

        } else if (videoFragment != null) {
            Fragment current = fm.findFragmentById(getContainerId());
            if (current != null && current.getClass().getSimpleName().equals(videoFragment.getClass().getSimpleName())) {
                if (videoFragment.removeQueryView()) {
                    closeDrawer();
                    if (actionTabBar != null) {
                        actionTabBar.removeSearchList();
                    }
                    return;
                }
            }
        }

        if (closeDrawer()) {
            return;
        }

        //播放電台時，按下後退鍵則跳轉到主畫面
        boolean isPlaying = PlayService.isPlaying();
        if (isPlaying) {
            ChData d = PlayService.getChData();
            if (d != null && d.itemType != null) {
                if (d.itemType == ItemType.RADIO) {
                    super.onBackPressed();
                    return;
                }
            }
        }

        if (!ExitMgr.exit(this)) {
            return;
        }

        exiting = true;

        // When not playing radio, the play service is stopped and the process exits. When playing
        // radio, only the activity finishes, so the radio keeps running.
        if (!PlayService.isRadio()) {
            KCmdKt.stopService();
            System.exit(0);
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // close the drawer shortly after the configuration change
        KBaseActivityKt.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeDrawer();
            }
        }, 300L);

        setFullScreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);

        super.onConfigurationChanged(newConfig);
    }

    /**
     * The tick counter for the ad-show record in the time receiver.
     */
    int adRecordMinutes;
    /**
     * The count of consecutive version-entry taps. It is reset after a gap longer than 800 ms and
     * after reaching 7.
     */
    int clickCount;
    long lastClickTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters. The layout must be set before any findViewById. Billing and the drawer
        // toggle are set up before the channel-data check, but Facebook, navigation, the tab bar
        // and VideoFragment are set up only after the check passes.
        super.onCreate(savedInstanceState);
        logd( TAG, "dex debug " + " onCreate");
        setContentView(R.layout.activity_main);

        // Clears the last multi-view click time so the wait in startMuVideo starts fresh on every
        // launch.
        getAboutPrefs().edit().remove("lastClickMuTime").commit();

        // Debug builds get a refresh button that restarts InitActivity without setting
        // FLAG_REFRESH, and a text view that onResume's bridge fills with the stream type.
        if (Cons.isDebuggable) {
            ImageView refresh = findViewById(R.id.refresh);
            refresh.setVisibility(View.VISIBLE);
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(
                            new Intent(MainActivity.this, InitActivity.class)
                    );
                    finish();
                }
            });

            TextView textView = findViewById(R.id.tvStream);
            textView.setVisibility(View.VISIBLE);
        }

        PreviewRecord.clearLastPreviewSec();

        // The stored login is read once here, and the profile tracker's login later reuses these
        // account and password values.
        loginValues = SPman.getLogin();

        account = loginValues.getAsString("account");
        password = loginValues.getAsString("password");

        if (SettingsKt.getOPEN_BILLING_IN_APP()) {
            // Once the billing service connects, the drawer learns whether an item is owned. Owned
            // items are then checked again through queryOwnedHasItem.
            inAppBilling = new InAppBilling().initAppBilling(this, new InAppBilling.ServiceConnectListener() {
                @Override
                public void onBillingServiceConnected(List<OwnedItem> owned, boolean hasBuy) {
                    if (navigationView != null) {
                        navigationView.setHasBillingInApp(hasBuy);
                    }
                    if (hasBuy) {
                        inAppBilling.queryOwnedHasItem(owned, TAG);
                    }
                }
            });

            //內購設定 callback
            inAppBilling.setOnGetBuyListener(this);
        }

        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout,
                0, 0) {

            // Opening the drawer also closes any search result list that is showing on the tab
            // bar.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (actionTabBar != null) {
                    actionTabBar.removeSearchList();
                }
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Without both channel DB data and a stored parameter, the activity hands over to
        // InitActivity and returns before any navigation or fragment setup.
        if (!hasChannelData()) {
            logw( MainActivity.class.getSimpleName(), "dex to InitActivity [onCreate]");
            startActivity(new Intent(this, InitActivity.class));
            finish();
            return;
        }

        setupFacebook();

        loginGroups = SPman.getLoginGroups();

        navigationView = findViewById(R.id.navigation);
        setupNavigation(loginGroups);
        closeDrawer();

        KCmdKt.setPlayCmdListener(
                new PlayCmdListener() {
                    @Override
                    public void verifyHami() {
                        checkHami();
                    }
                }
        );

        actionTabBar = findViewById(R.id.actionBar);
        actionTabBar.setActionTabBarListener(
                new ActionTabBar.ActionTabBarListener() {
                    @Override
                    public void onMenuClicked() {
                        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                        drawerLayout.openDrawer(GravityCompat.START);
                    }

                    @Override
                    public void onQuery(final String q) {
                        QueryMan.query(MainActivity.this, q, new QueryMan.QueryListener() {
                                    @Override
                                    public void getQuery(List<ChannelEntity.Channel> channels) {

                                        for (ChannelEntity.Channel channel : channels) {
                                            logi( TAG, "query: " + channel.name);
                                        }

                                        videoFragment.queryView(channels, q);
                                    }
                                }, TAG
                        );
                    }


                    @Override
                    public void onTabClicked(ActionBarTabEnum tab, int position) {

                        logi( TAG, "onTabClicked: " + tab + " position:" + position);

                        // The tapped tab is matched to a drawer group. With no match (-1), the
                        // previous highlight is cleared; otherwise that group is selected.
                        int findIndex = findGroupIndexForTab(tab);
                        if (findIndex == -1) {
                            if (navigationView != null) {
                                // 清空前一個點亮的 product
                                navigationView.changeDot(-1);
                            }
                        } else {
                            //為Tab節點選中項目
                            navigationView.selectProduct(findIndex);
                        }

                        switch (tab) {

                            // VOD sends group change 9 right away, then 8 once VodApi has loaded
                            // its groups. The second broadcast is skipped if the user has moved to
                            // another tab in the meantime.
                            case VOD:
                                sendChannelGroupChange(ChangeChannelGroupReceiver.ACT_CLEAR);

                                new VodApi(MainActivity.this) {
                                    @Override
                                    protected void onGroupsLoaded() {
                                        if (actionTabBar == null) {
                                            return;
                                        }
                                        if (actionTabBar.currentTab == ActionBarTabEnum.VOD) {
                                            sendChannelGroupChange(ChangeChannelGroupReceiver.ACT_VOD);
                                        }
                                    }
                                }.get();

                                break;
                        }
                    }


                    @Override
                    public void querySubmit() {
                        videoFragment.removeQueryView();
                    }

                    @Override
                    public void queryCancel() {
                        videoFragment.removeQueryView();
                    }

                    @Override
                    public void onQueryHasFocus() {

                        videoFragment.queryHistory();
                    }
                }
        );

        VideoFragment.VideoFragmentListener videoFragmentListener = new VideoFragment.VideoFragmentListener() {

            @Override
            public void onMenuClicked() {
                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                drawerLayout.openDrawer(GravityCompat.START);
            }

            @Override
            public void onSearchChannelClicked(final ChannelEntity.Channel channel) {
                if (actionTabBar != null) {
                    actionTabBar.removeSearchList();
                }
                if (channelDb == null) {
                    channelDb = new ChannelDB();
                }
                // Channels with pwd_lock 1 play only after the adult password dialog passes, and
                // that path does not set the current group. Other channels first look up their
                // group by gid and set it as current when found, then play.
                if (channel.pwd_lock == 1) {
                    adultPasswordDialog = new AdultPasswordDialog(MainActivity.this) {
                        @Override
                        public void failed() {
                            dismiss();
                        }

                        @Override
                        public void pass() {
                            KCmdKt.playChannel(channel, MainActivity.class.getSimpleName() + " onSearchChannelClicked 0");
                        }
                    };
                    adultPasswordDialog.show();

                } else {
                    channelDb.getGroupById(getApplicationContext(), channel.gid, "onSearchChannelClicked 1", new ChannelDB.GetGroupListener() {
                                @Override
                                public void done(ChannelEntity.Group data) {
                                    if (data != null) {
                                        KConsKt.setCurrentGroup(data);
                                    }
                                    KCmdKt.playChannel(channel, MainActivity.class.getSimpleName() + " onSearchChannelClicked 1");
                                }
                            }

                    );
                }
            }

            @Override
            public void onSelectQueryHistory(String q) {
                if (actionTabBar != null) {
                    actionTabBar.setSearchText(q);
                }
            }
        };

        // VideoFragment receives the listener at creation, and becomes the first fragment in the
        // container.
        videoFragment = VideoFragment.getInstance(videoFragmentListener);
        replaceFragment(videoFragment);

        logw(TAG, "onCreate done");
    }


    /**
     * TV returns the first group whose name contains none of the excluded words, and RADIO returns
     * the first group containing 廣播. Any other tab, or no match, returns -1. For example, with
     * groups 廣播電台 then 新聞, TV gives 1 and RADIO gives 0.
     */
    private int findGroupIndexForTab(ActionBarTabEnum tab) {
        List<LoginEntity.Group> groups = SPman.getLoginGroups();
        switch (tab) {
            case TV:
                for (int i = 0; i < groups.size(); i++) {
                    LoginEntity.Group g = groups.get(i);
                    if (g.name.contains("監看") || g.name.contains("廣播")
                            || g.name.contains("舒活") || g.name.contains("驚蟄")
                            || g.name.contains("TV")) {
                        continue;
                    }
                    return i;
                }
                return -1;
            case RADIO:
                for (int i = 0; i < groups.size(); i++) {
                    LoginEntity.Group g = groups.get(i);
                    if (g.name.contains("廣播")) {
                        return i;
                    }
                }
                return -1;
        }
        return -1;
    }

    @Override
    protected void onDestroy() {
        // Facebook tracking, the login receiver and the billing binding are released here. If the
        // receiver is no longer registered, the exception from unregisterReceiver is ignored.
        super.onDestroy();
        if (navigationView != null) {
            navigationView.onDestroy();
        }
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
        if (loginReceiver != null) {
            try {
                unregisterReceiver(loginReceiver);
            } catch (Exception ignored) {
            }
            loginReceiver = null;
        }
        if (inAppBilling != null) {
            inAppBilling.unbind();
        }
    }

    /**
     * Empty sku or token is ignored. The sku is mapped to its product pid, and unknown skus are
     * dropped. After the server replies, the app reloads through InitActivity whether or not the
     * reply reports success.
     */
    @Override
    public void onGetBuy(String sku, String token) {
        if (TextUtils.isEmpty(sku)) return;
        if (TextUtils.isEmpty(token)) return;

        //找出該sku對應的pid
        List<SystemEntity.Product> products = SPman.getProduct();
        Map<String, SystemEntity.Product> map = new HashMap<>();
        for (SystemEntity.Product p : products) {
            map.put(p.key, p);
        }
        if (!map.containsKey(sku)) {
            return;
        }

        final String pid = map.get(sku).pid;
        new BillingSuccessResponseApi(this) {
            @Override
            protected void onResult(boolean success) {
                KConsKt.setFLAG_REFRESH(true);
                Toast.makeText(MainActivity.this, "重新載入頻道資料", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(MainActivity.this, InitActivity.class);
                startActivity(intent);
                finish();
            }
        }.exec(pid);
    }

    @Override
    protected void onPause() {

        MemoryMan.stop();

        if (actionTabBar != null) {
            actionTabBar.removeSearchList();
        }
        //關閉360影片廣播
        if (vrReceiver != null) {
            unregisterReceiver(vrReceiver);
            vrReceiver = null;
        }
        MainActivityCall.setMainActivityInterface(null);
        SPman.pauseTime();

        super.onPause();
        // Set after super.onPause so the next onResume knows it is returning from a pause.
        PAUSE = true;

        TimeUpdatedReceiver.unRegisterStack();

        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }

        // Non-radio playback stops whenever the activity pauses, unless the pause comes from the
        // exit path, which handles playback itself.
        if (!PlayService.isRadio() && !exiting) {
            KCmdKt.stopChannel();
        }
        exiting = false;

        ReceiverManager.unregisterAll();
        loginReceiver = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 16 is deliberately ignored. For any other request, a denied or empty result
        // exits the process, immediately if the activity is not running, or else after the user
        // dismisses a non-cancelable dialog.
        if (requestCode == ScannerFragment.REQUEST_CAMERA) {
            return;
        } else {
            boolean granted = (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (!granted) {

                if (!KBaseActivityKt.isRunning()) {
                    System.exit(0);
                    return;
                }

                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(R.string.get_permission)
                        .setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.dismiss();
                                System.exit(0);
                            }
                        }).show();
            }
        }
    }

    @Override
    protected void onResume() {
        // The steps run in this order: receivers and the MainActivityCall bridge, the play
        // service, the URL resolver, a possible refresh check, a redirect if data is missing or
        // stale, then receivers, playback and the default group broadcast.
        super.onResume();

        //檢測是否為debug模式
        Tools.isDebuggable(this);

        // A new 360 receiver is registered on every resume. Its play requests open
        // Video360Activity with the url, name and id extras.
        vrReceiver = new VR_Receiver() {
            @Override
            protected void onPlay360(String url, String name, String id) {

                Intent intent = new Intent(MainActivity.this, Video360Activity.class);
                intent.putExtra(VR_Receiver.KEY_URL, url);
                intent.putExtra(VR_Receiver.KEY_NAME, name);
                intent.putExtra(VR_Receiver.KEY_ID, id);
                startActivity(intent);
            }
        }.register(this);

        MainActivityCall.setMainActivityInterface(new MainActivityInterface() {
            @Override
            public void currentStreamType(String type) {

                // In debug builds the stream type is shown, with " core" appended once P2PManager
                // is initialized.
                if (Cons.isDebuggable) {
                    TextView textView = findViewById(R.id.tvStream);
                    textView.setText(
                            type + (P2PManager.isInited() ? " core" : "")
                    );
                }
            }

            @Override
            public void debugMessageSnackBar(String msg) {
                if (!Cons.isDebuggable) {
                    return;
                }
                if (TextUtils.isEmpty(msg)) {
                    return;
                }

                Snackbar.make(findViewById(R.id.drawer_layout), msg, Snackbar.LENGTH_INDEFINITE)
                        .setAction("Close", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the debug retry times, copies them into a new TreeSet so
                                // they are sorted, and joins them with newlines (no trailing one)
                                // for the dialog. An empty set shows nothing.
                                SharedPreferences sp = getSharedPreferences("debug", MODE_PRIVATE);
                                Set<String> retryTimes = sp.getStringSet("retryTimes", new TreeSet<String>());
                                if (retryTimes.isEmpty()) {
                                    return;
                                }
                                retryTimes = new TreeSet<>(retryTimes);
                                StringBuilder builder = new StringBuilder();
                                for (Iterator<String> iterator = retryTimes.iterator(); iterator.hasNext(); ) {
                                    String time = iterator.next();
                                    builder.append(time);
                                    if (iterator.hasNext()) {
                                        builder.append("\n");
                                    }
                                }

                                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                                alert.setMessage(builder.toString());
                                alert.setCancelable(false);
                                alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alert.show();
                            }
                        })
                        .show();
            }

            @Override
            public void snackMsg(String msg) {
                if (TextUtils.isEmpty(msg)) {
                    return;
                }

                Snackbar.make(findViewById(R.id.drawer_layout), msg, Snackbar.LENGTH_LONG)
                        .show();
            }

            @Override
            public void startMuVideo() {
                SharedPreferences sp = getAboutPrefs();
                // Times are whole seconds since the epoch. With MU_VIDEO_WAIT_CLICK 60 and a last
                // click at 1000, a click at 1050 (gap 50) only shows a wait message. A click at
                // 1061 starts the videos and stores 1061.
                int lastClickTime = sp.getInt("lastClickMuTime", 0);
                int currentTime = (int) (System.currentTimeMillis() / 1000L);

                if ((currentTime - lastClickTime) > SettingsKt.getMU_VIDEO_WAIT_CLICK()) {
                    sp.edit().putInt("lastClickMuTime", currentTime).commit();

                    List<ChannelEntity.Group> g = new ArrayList<>();
                    g.add(ChannelApi.muGroup);
                    MuCoreKt.startMuVideos(MainActivity.this, g);
                } else {
                    MainActivityCall.snackMsg("請稍候再觀看多視角頻道");
                }
            }
        });

        KCmdKt.startService();

        ChangeChannelGroupReceiver channelGroupReceiver = new ChangeChannelGroupReceiver(this) {
            @Override
            protected void onGroupSwitched(int index) {
                if (navigationView != null) {
                    navigationView.changeDot(index);
                }
            }
        };

        String fromTag = TAG;
        ReceiverManager.register(channelGroupReceiver, fromTag);


        SPman.getParamter(fromTag + " onResume");

        if (SettingsKt.getSHOW_DEBUG_MEM_FREE()) {
            MemoryMan.start(this);
        }

        setupFacebook();

        // The resolver is installed only once, and only when P2P is in use.
        if (P2PManager.urlResolver == null && PlayService.useP2P) {
            P2PManager.urlResolver = new P2PManager.UrlResolver() {
                @Override
                public String buildStartUrl(Context context, String url) {

                    try {
                        // The URL arrives Base64-encoded. Decoded values that already start with
                        // "tvbus" are returned unchanged. An empty result, or an
                        // IllegalArgumentException from bad Base64, yields "".
                        String urlEncoded = new String(Base64.decode(url, Base64.DEFAULT));
                        if (urlEncoded.startsWith("tvbus")) {
                            return urlEncoded;
                        }
                        if (TextUtils.isEmpty(urlEncoded)) {
                            return "";
                        }

                        // 去掉第 12 到 20 個字元
                        String c = urlEncoded.substring(0, 12);
                        String c2 = urlEncoded.substring(20, urlEncoded.length());
                        String vodUrl = "tvbus://" + c + c2;
                        logd( TAG, vodUrl);
                        return vodUrl;

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    return "";
                }
            };
        }

        Intent intentHasInit = getIntent();
        boolean hasInit = intentHasInit.getBooleanExtra("hasInit", false);
        if (hasInit) {
            // The hasInit extra is removed after being read, so later resumes of the same intent
            // count as returns from the background.
            intentHasInit.removeExtra("hasInit");
        }

        try {
            if (loginGroups == null) {
                loginGroups = SPman.getLoginGroups();
            }
        } catch (Exception e) {
            //尚未載入成功
        }

        // The background refresh check runs only with SHOW_360 on, after a pause that was not a
        // fresh init, and only while VideoFragment is shown on a tab other than _360.
        if (SettingsKt.getSHOW_360() && PAUSE && !hasInit) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
            boolean isVideo = false;
            if (fragment != null && fragment.getClass().getSimpleName()
                    .equals(VideoFragment.class.getSimpleName())) {
                isVideo = true;
            }

            ActionBarTabEnum currentTab = (actionTabBar == null) ? null : actionTabBar.currentTab;

            if (isVideo && currentTab != null && currentTab != ActionBarTabEnum._360) {
                checkRefreshState(loginGroups);
            }
        }

        if (hasInit) {
            //發送開App紀錄
            RecordSender.sendOpenApp(this, new RecordMgr2.RecordSendResponseListener() {
                @Override
                public void onSent(boolean complete) {
                }
            });
        }


        // checkRefreshState may have just set FLAG_REFRESH, in which case this redirect fires.
        // InitActivity is started only while the activity is running, but this activity finishes
        // in either case.
        if (!hasChannelData() || KConsKt.getFLAG_REFRESH()) {
            PAUSE = false;
            if (KBaseActivityKt.isRunning()) {
                startActivity(new Intent(MainActivity.this, InitActivity.class));
            }
            finish();
            return;
        }


        String from = TAG;
        SystemEntity.Paramter param = SPman.getParamter(from);

        // The activity list is requested only when no activities are counted yet, the parameter
        // has actopen 1, and IGNORE_ACT is off.
        if (ACTIVITY_COUNT == 0 && param != null && param.actopen == 1 && !SettingsKt.getIGNORE_ACT()) {
            new GetActiviyListApi(this);
        }

        if (PlayService.remoteView == null) {
            PlayService.remoteView = new RadioRemoteView(getApplicationContext());
        }

        registerReceivers();

        // Playback resumes only after the receivers are registered, and only on resumes that did
        // not redirect.
        resumePlayback(hasInit);

        //重設定預設選中群組
        Intent i = new Intent(ChangeChannelGroupReceiver.class.getSimpleName());
        if (SettingsKt.getDEFAULT_GROUP_MAIN()) {
            int position = SPman.getDefaultGroupIndex();
            i.putExtra("position", position);
        } else {
            i.putExtra("position", 0);
        }
        i.putExtra("from", from);
        sendBroadcast(i);
    }

    @Override
    public void showActionbar() {

        if (actionTabBar != null) {
            actionTabBar.setVisibility(View.VISIBLE);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            //ToggleBar允許用手勢拉出來
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
        }
    }

    @Override
    public void showProgress(final boolean show) {
        // The visibility change is posted through the shared handler instead of being applied
        // directly.
        KBaseActivityKt.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = findViewById(R.id.progress_wait);
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    /**
     * Both the channel DB and the stored parameter must be present. A missing parameter alone is
     * enough to send the user back to InitActivity.
     */
    private boolean hasChannelData() {
        return new ChannelDB().hasData() && SPman.getParamter(TAG + " dataExists") != null;
    }

    private SharedPreferences getAboutPrefs() {
        return getSharedPreferences("mu_about", Context.MODE_PRIVATE);
    }

    private void checkRefreshState(List<LoginEntity.Group> groups) {

        // A set AD flag consumes one check and skips everything else. PAUSE is then left as it
        // was, as it is on every early return here.
        if (SPman.getAD()) {
            SPman.setAD(false);
            return;
        }

        String from = TAG;
        SystemEntity.Paramter param = SPman.getParamter(from + " checktime");
        // Without a stored parameter, the app is marked for refresh and restarted immediately.
        if (param == null) {

            SPman.refresh(true);
            KConsKt.setFLAG_REFRESH(true);
            startActivity(new Intent(MainActivity.this, InitActivity.class));
            finish();
            return;
        }
        ChData chData = PlayService.getChData();

        // A pending refresh closes the group and adult-password dialogs, then reselects a drawer
        // group. If radio is playing, the group containing 廣播電台 is chosen; otherwise it is the
        // first group that does not contain the excluded words.
        if (SPman.isRefresh()) {
            SPman.refresh(false);
            //如果原有顯示切換整列群組對話框, 先關閉
            if (ChannelListView.dialog != null && ChannelListView.dialog.isShowing()) {
                try {
                    ChannelListView.dialog.dismiss();
                } catch (Exception ignored) {
                }
            }

            //如果原有顯示成人頻道輸入密碼對話框, 先關閉
            if (adultPasswordDialog != null && adultPasswordDialog.isShowing()) {
                adultPasswordDialog.dismiss();
            }

            if (PlayService.isPlaying()) {
                if (chData != null && chData.itemType != null) {
                    if (chData.itemType == ItemType.RADIO) {
                        for (int i = 0; i < groups.size(); i++) {
                            if (groups.get(i).name.contains("廣播電台")) {
                                if (navigationView != null) {
                                    navigationView.selectProduct(i);
                                }
                                break;
                            }
                        }
                        return;
                    }
                }
            }

            for (int i = 0; i < groups.size(); i++) {
                LoginEntity.Group g = groups.get(i);
                if (g.name.contains("舒活") || g.name.contains("驚蟄") || g.name.contains("監看")) {
                    continue;
                }
                if (navigationView != null) {
                    navigationView.selectProduct(i);
                }
                break;
            }
            return;
        }

        long pause = SPman.getPauseTime();
        long current = System.currentTimeMillis() / 1000L;
        // back_sec 0 means 30 seconds. For example, paused at second 1000 and resumed at 1031 is
        // 31 > 30, so the password is required again and, unless radio is playing, the data is
        // marked stale and the P2P core stops.
        long s = param.back_sec == 0 ? 30L : param.back_sec;
        logd( TAG, "dex 預覽秒數: " + s);
        if (PAUSE && current - pause > s) {
            loge( TAG, "dex 超過預覽時間");
            SettingsKt.setPwdAgain(true);

            if (PlayService.isPlaying()) {
                if (chData != null && chData.itemType == ItemType.RADIO) {

                    logd( TAG, "現在聽的是廣播");
                    for (int i = 0; i < groups.size(); i++) {
                        if (groups.get(i).name.contains("廣播電台")) {
                            if (navigationView != null) {
                                navigationView.selectProduct(i);
                            }
                            break;
                        }
                    }

                    return;
                }
            }

            SPman.setParamter(null);//清除Paramter資料，確保能重新載入
            // Setting the flag here is what makes the redirect check later in onResume restart
            // through InitActivity.
            KConsKt.setFLAG_REFRESH(true);
            // 停止P2P核心
            P2PManager p2PManager = PlayService.p2PManager;
            if (p2PManager != null) {
                p2PManager.stopCore(from);
            }
        }
        PAUSE = false;
    }
}
