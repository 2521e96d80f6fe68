/*
 * Drives the player screen. It shows the video area and a paged data area below it, and reacts to
 * play-service broadcasts by switching the ad overlay, screen orientation and the paid-preview
 * countdown. It also handles reward-ad dialogs, vote popups and a search/history list laid over
 * the screen. onResume builds the pieces: the reward ad, the command listener, the back handler,
 * the ad player, the play receiver and vote polling. onPause stops or releases each of them again.
 * The receiver, the stopwatch and the dialogs all share the videoContainer built in initView, so
 * initView must run before any of their callbacks.
 */
package com.teldevia.android.video;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sky.twgpub.PreviewRecord;
import com.sky.twgpub.ad_player.AdPlayer;
import com.sky.twgpub.ad_player.Adver;
import com.sky.twgpub.basic.BasicPagerAdapter;
import com.sky.twgpub.tools.ScreenTools;
import com.teldevia.android.tools.Tools;
import com.drateza.obj.entity.ChannelEntity;
import com.teldevia.android.CmdListener;
import com.teldevia.android.KCmdKt;
import com.teldevia.android.KConsKt;
import com.teldevia.android.MainActivity;
import com.teldevia.android.MyApplication;
import com.teldevia.android.R;
import com.teldevia.android.api.VoteApi;
import com.teldevia.android.api.entity.GetVoteEntity;
import com.teldevia.android.api.entity.SystemEntity;
import com.teldevia.android.db.channel_db.ChannelDB;
import com.teldevia.android.google_ad.RewardAD2;
import com.teldevia.android.google_ad.RewardAD3;
import com.teldevia.android.google_ad.RewardDialog_0_1;
import com.teldevia.android.google_ad.RewardDialog_0_Listener;
import com.teldevia.android.google_ad.RewardDialog_0_base;
import com.teldevia.android.google_ad.RewardDialog_1;
import com.teldevia.android.login.BaseLogin;
import com.teldevia.android.obj.StopWatch2;
import com.teldevia.android.obj.VoteDialog;
import com.teldevia.android.record.RecordSender;
import com.teldevia.android.tools.SPman;
import com.teldevia.base.BaseFragment;
import com.teldevia.base.KBaseActivity;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.MLogKt;
import com.teldevia.base.OnBackPressListener;
import com.teldevia.base.SettingsKt;
import com.teldevia.base.receiver.NetworkStateReceiver;
import com.teldevia.base.receiver.ReceiverManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

import teldevia.com.floating_view.FloatMan;
import teldevia.com.play_module.ChData;
import teldevia.com.play_module.ItemType;
import teldevia.com.play_module.PlayService;
import teldevia.com.play_module.RecordMgr2;
import teldevia.com.play_module.receivers.PlayServiceReceiver;

/**
 * Fragment whose state lives in lazily created helpers. Most helpers are guarded by null checks so
 * the lifecycle methods can run again without building duplicates.
 */
public class VideoFragment extends BaseFragment {
    final String tag = VideoFragment.class.getSimpleName();
    View rootView;

    DataParent dataParent;
    VideoContainer2 videoContainer;
    AdPlayer adPlayer;
    /**
     * Non-null only while registered. onPause unregisters it and sets it back to null so the next
     * onResume registers a fresh one.
     */
    PlayServiceReceiver playReceiver;
    /**
     * Also registered as a broadcast receiver on the application context by ensureRewardAd. It is
     * unregistered and nulled only in onDestroy.
     */
    RewardAD3 rewardAd;
    VoteApi voteApi;
    /**
     * Login data refreshed on every onResume. Null means no one is logged in, which isLogin and
     * setupVoteApi both rely on.
     */
    ContentValues loginValues;
    VideoFragmentListener listener;
    /**
     * Built once on the first non-free prepared channel, then reused. Each later channel only
     * calls set or stop on it.
     */
    StopWatch2 stopWatch;
    RewardDialog_0_base rewardDialog;
    RewardDialog_1 rewardDialog1;
    VoteDialog voteDialog;

    /**
     * Builds the ad player. Each call replaces any existing player, and initView calls it without
     * checking first.
     */
    private void createAdPlayer() {
        adPlayer = new AdPlayer(MyApplication.appContext) {
            @Override
            protected void onAdClick(Adver adver) {
                // While a video plays behind the ad and its controls are hidden, a tap on the ad
                // only brings up the controls. The click is neither recorded nor acted on.
                if (videoContainer.getAdContainer().isShown() && PlayService.isPlaying() && !videoContainer.isControlViewShown()) {
                    videoContainer.clickShowControlView(VideoFragment.class.getSimpleName() + "0", false);
                } else {
                    // The click is recorded before dispatch, so a url_type other than 1, 2 or 3 is
                    // still counted but does nothing else.
                    RecordMgr2.adClick(MyApplication.appContext, adver.id);
                    switch (adver.url_type) {
                        case 1: {
                            if (!TextUtils.isEmpty(adver.url)) {
                                new Tools().openUrlPage(VideoFragment.this.getActivity(), adver.url);
                            }
                        }
                        break;
                        case 2: {
                            // Type 2 looks up the channel the ad points to. The group list is
                            // delivered through a callback, so playback starts when done runs, not
                            // during this click.
                            new ChannelDB().getGroupList(MyApplication.appContext, new ChannelDB.GetDataListener() {
                                @Override
                                public void done(List<ChannelEntity.Group> groupList) {
                                    // The labelled break ends both loops at the first channel
                                    // whose id matches, scanning groups in list order. If no
                                    // channel matches, nothing plays and the current group is left
                                    // unchanged.
                                    outerloop:
                                    for (ChannelEntity.Group group : groupList) {
                                        for (ChannelEntity.Channel channel : group.channels) {
                                            if (channel.id.equals(adver.chid)) {
                                                // The owning group is set before the channel plays,
                                                // so the current group matches the channel that
                                                // starts.
                                                KConsKt.setCurrentGroup(group);
                                                KCmdKt.playChannel(channel, VideoFragment.class.getSimpleName());
                                                break outerloop;
                                            }
                                        }
                                    }
                                }
                            }, tag + ": onAdClicked");
                        }
                        break;
                        case 3: {
                            // Type 3 opens fburl with a generic view intent. Any exception here,
                            // such as no app able to handle the link, falls back to opening the
                            // plain url page.
                            try {
                                Uri uri = Uri.parse(adver.fburl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                VideoFragment.this.getActivity().startActivity(intent);
                            } catch (Exception e) {
                                new Tools().openUrlPage(VideoFragment.this.getActivity(), adver.url);
                            }
                        }
                        break;
                    }
                }
            }

            @Override
            protected void onAdShown(Adver adver) {
                RecordMgr2.adShow(MyApplication.appContext, adver.id);
            }
        };
    }

    /**
     * The null guard stops a second registration while one receiver is active. The second argument
     * of register is this fragment's tag.
     */
    private void registerPlayReceiver() {
        if (playReceiver == null) {
            ReceiverManager.register(playReceiver = new PlayServiceReceiver(MyApplication.appContext) {
                @Override
                protected void onNotTwLimit() {
                    KBaseActivityKt.toast(MyApplication.appContext, MyApplication.appContext.getString(R.string.tw_limit));
                }

                @Override
                protected void onClickChannel() {
                    // Stopping first keeps the previous channel's preview countdown from running
                    // into the newly chosen channel.
                    if (stopWatch != null) {
                        stopWatch.stop();
                    }

                    ChData chData = PlayService.getChData();
                    // Without channel data nothing else changes. When the item type is missing,
                    // only the vote channel id is updated before returning.
                    if (chData == null) return;
                    if (voteApi != null) {
                        voteApi.setChannelId(chData.id);
                    }
                    if (chData.itemType == null) return;
                    SPman.getLogin().getAsString("account");

                    // RADIO has no picture, so the screen is held in portrait and the ad is shown.
                    // VR and VIDEO free the orientation and hide the ad. Other types, such as VOD,
                    // keep the current orientation and ad state here.
                    switch (chData.itemType) {
                        case VR: {
                            ScreenTools.unlockOrientation(getActivity());
                            videoContainer.showAd(false, tag + " PlayServiceReceiver onChannelClicked VR");
                        }
                        break;
                        case RADIO: {
                            ScreenTools.lockOrientationPortrait(getActivity());
                            videoContainer.showAd(true, tag + " PlayServiceReceiver onChannelClicked RADIO");
                        }
                        break;
                        case VIDEO: {
                            ScreenTools.unlockOrientation(getActivity());
                            videoContainer.showAd(false, tag + " PlayServiceReceiver onChannelClicked VIDEO");
                        }
                        break;
                    }
                    videoContainer.hideLastMinute(chData.free);
                }

                @Override
                protected void onDebugMsg(String msg) {
                    if (videoContainer == null) return;
                    videoContainer.setMsg(msg);
                }

                @Override
                protected void onPlayLastSec(int sec) {
                    videoContainer.setLastSec(sec);
                    // The equality test fires only on a tick that reports exactly 60 seconds left.
                    // If that tick is skipped, no early reward-ad request is made for that run.
                    if (sec == 60) {
                        if (SettingsKt.getUSE_GOOGLE_AD()) {
                            if (rewardAd != null) rewardAd.request(false, "onGetPlayLastSec");
                        }
                    }
                }

                @Override
                public void onNetworkStatusChanged(boolean isOnNet) {
                    try {
                        if (videoContainer != null) {
                            videoContainer.networkView(isOnNet);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPlayError() {
                    // On an error the screen may sleep again, and the channel is stopped through
                    // the shared command helper.
                    videoContainer.setKeepScreenOn(false);
                    KCmdKt.stopChannel();
                }

                @Override
                public void onPlayerPrepared(int vodMax) {
                    RecordSender.init(PlayService.context, true);
                    ChData chData = PlayService.getChData();
                    if (chData == null) return;
                    if (chData.itemType == null) return;
                    if (voteApi != null) {
                        voteApi.setChannelId(chData.id);
                    }

                    // VOD preparation is switched on only for VOD items. Every other type switches
                    // it off, so a leftover VOD state is cleared.
                    videoContainer.prepareVod(chData.itemType == ItemType.VOD);
                    // Radio keeps the ad overlay and the controls visible, lets the screen turn
                    // off and holds portrait. Every other type keeps the screen on, frees the
                    // orientation and hides the ad.
                    if (chData.itemType == ItemType.RADIO) {
                        videoContainer.setKeepScreenOn(false);
                        videoContainer.showFloatControlButton(false);
                        videoContainer.showAd(true, tag + " PlayServiceReceiver onPlayerPrepared 0");
                        videoContainer.clickShowControlView(VideoFragment.class.getSimpleName() + "1", false);
                        ScreenTools.lockOrientationPortrait(getActivity());
                    } else {
                        videoContainer.setKeepScreenOn(true);
                        ScreenTools.unlockOrientation(getActivity());
                        videoContainer.showAd(false, tag + " PlayServiceReceiver onPlayerPrepared 1");

                        if (chData.itemType == ItemType.VOD) {
                            videoContainer.setVodMax(vodMax);
                        }

                        // Non-free channels get a limited viewing time counted by the stopwatch.
                        // Free channels stop any countdown that is running.
                        if (!chData.free) {

                            // The float control button is hidden for non-free channels.
                            videoContainer.showFloatControlButton(false);
                            if (stopWatch == null) {
                                stopWatch = new StopWatch2() {
                                    @Override
                                    protected void onTick(int currentSec) {
                                        // Each tick broadcasts action 101 with the current second,
                                        // using the action name PlayServiceReceiver's simple class
                                        // name.
                                        Intent intent = new Intent(PlayServiceReceiver.class.getSimpleName());
                                        intent.putExtra("KEY_ACTION", 101);
                                        intent.putExtra("sec", currentSec);
                                        getContext().sendBroadcast(intent);
                                    }

                                    @Override
                                    protected void onFinish(StopWatch2.RunType runType) {
                                        MLogKt.loge(tag, "stopWatch time up. RunType: " + runType.name());
                                        // When time is up, playback stops and the preview record
                                        // for the current channel is removed.
                                        KCmdKt.stopChannel();
                                        PreviewRecord.remove(PreviewRecord.getCurrentChannelId());
                                        if (KBaseActivityKt.isRunning()) {
                                            // A countdown that ran on reward time marks the reward
                                            // as used up before the notice goes out.
                                            if (runType == StopWatch2.RunType.REWARD) {
                                                RewardAD2.isRewardDone = true;
                                            }
                                            // Action 9 uses the RewardAD2 name, which is the
                                            // filter rewardAd was registered with in
                                            // ensureRewardAd, so the registered reward ad receives
                                            // this time-up notice.
                                            Intent intent = new Intent(RewardAD2.class.getSimpleName());
                                            intent.putExtra("action", 9);
                                            intent.putExtra("from", "MediaService PreviewMan2 timeUp");
                                            VideoFragment.this.getActivity().sendBroadcast(intent);

                                        }
                                    }
                                };
                            }

                            SystemEntity.Paramter paramter = SPman.getParamter(tag + " onPlayerPrepared");
                            // Without server parameters no countdown length can be found, so no
                            // countdown is set.
                            if (paramter == null) return;
                            int sec;
                            StopWatch2.RunType runType;
                            // Leftover reward time comes first. For example, if getEnd returns sec
                            // 300, the stopwatch runs 300 seconds as REWARD and a toast shows the
                            // remaining time text.
                            ContentValues values = PreviewRecord.getEnd(chData.id, paramter.preview_sec);
                            if (values != null) {
                                sec = values.getAsInteger("sec");
                                MLogKt.logd(tag, "[SEC] " + sec + " ,尚有獎勵播放時間");
                                runType = StopWatch2.RunType.REWARD;
                                showRewardMessage(values.getAsString("time"), "0");
                            } else {
                                // With no reward time, the last stored preview second is used. A
                                // stored 0 falls back to the server preview length, so a stored 0
                                // with preview_sec 180 gives a 180-second PREVIEW run.
                                sec = PreviewRecord.getLastPreviewSec(0);
                                sec = sec == 0 ? paramter.preview_sec : sec;
                                runType = StopWatch2.RunType.PREVIEW;
                                MLogKt.logd(tag, "[SEC] " + sec + " ,paramter.preview");
                            }
                            MLogKt.logd(tag, "get sec= " + sec);

                            // A result of 0, which happens when the server preview length is also
                            // 0, leaves no viewing time. The countdown is stopped and never set.
                            if (sec == 0) {
                                if (stopWatch != null) stopWatch.stop();
                                return;
                            }
                            stopWatch.set(MyApplication.appContext, sec, runType);

                        } else {
                            if (stopWatch != null) stopWatch.stop();
                        }

                    }

                }

                @Override
                public void onStop(boolean paused){
                    // On stop the screen goes back to idle: VOD mode off, screen may sleep, ad
                    // shown, controls hidden and the countdown stopped.
                    videoContainer.prepareVod(false);
                    videoContainer.setKeepScreenOn(false);
                    videoContainer.showAd(true, tag + " onStop");
                    videoContainer.showControlView(false, VideoFragment.class.getSimpleName()+" PlayServiceReceiver PlayServiceReceiver stop", false);
                    if (stopWatch != null) stopWatch.stop();
                }
            }, tag);
        }
    }

    private void setupVoteApi() {
        // Vote polling is switched off entirely when the vote feature setting is disabled.
        if (!SettingsKt.getUSE_VOTE_API()) return;
        if (voteApi == null) {
            voteApi = new VoteApi((KBaseActivity) getActivity()) {

                @Override
                protected void onVoteAvailable(final GetVoteEntity vote) {
                    // Only one vote dialog at a time. A vote that arrives while one is showing is
                    // dropped.
                    if (voteDialog != null && voteDialog.isShowing()) {
                        return;
                    }
                    voteDialog = new VoteDialog(getActivity(), vote) {
                        @Override
                        public void selected(int i, GetVoteEntity.Box box) {
                            // The chosen box index is sent back for the same vote the dialog was
                            // built from.
                            voteApi.send(vote, i);
                        }
                    };
                    voteDialog.show();
                }


                @Override
                public void sendError(String err) {
                    KBaseActivityKt.toast(MyApplication.appContext, err);
                }

                @Override
                public void sendOK(int state) {
                    // States 1 and 8 both thank the user, -1 says voting is in progress and 0 asks
                    // to vote again later. Any other state is reported through sendError as a
                    // generic error toast.
                    switch (state) {
                        case -1: {
                            KBaseActivityKt.toast(MyApplication.appContext, "投票中");
                        }
                        break;
                        case 1: {
                            KBaseActivityKt.toast(MyApplication.appContext, "感謝您的投票");
                        }
                        break;
                        case 0: {
                            KBaseActivityKt.toast(MyApplication.appContext, "請您稍候再投票一次");
                        }
                        break;
                        case 8: {
                            KBaseActivityKt.toast(MyApplication.appContext, "感謝您的投票");
                        }
                        break;
                        default: {
                            sendError("發生錯誤");
                        }
                    }
                }
            };
        }

        // A user who is not logged in votes under the fixed account name "user". loginValues must
        // be refreshed before this runs, which onResume does.
        String account = loginValues != null ? loginValues.getAsString("account") : "user";
        voteApi.setAccount(account);
        // Polling runs only between this call and the setRun(false) in onPause.
        voteApi.setRun(true);
    }

    /**
     * Factory that stores the callback listener. Every use of listener in this class checks it for
     * null first.
     */
    public static VideoFragment getInstance(VideoFragmentListener listener) {
        VideoFragment fragment = new VideoFragment();
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Returns the search overlay list, building it on first use. It returns null before the
     * fragment has a view.
     */
    private ListView getListView() {
        View view = getView();
        if (view == null) return null;
        ListView listView = view.findViewById(R.id.id_query_view);
        if (listView == null) {
            listView = new ListView(MyApplication.appContext);
            listView.setId(R.id.id_query_view);
            listView.setBackgroundColor(Color.TRANSPARENT);
            listView.setDividerHeight(0);
            // The overlay height covers the tab bar plus the video area. For example, a 120-px tab
            // bar over a 600-px video gives a 720-px list from the top of the root layout.
            int y = dataParent.getTabHeight() + videoContainer.getHeight();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, y);
            listView.setLayoutParams(layoutParams);
            ((RelativeLayout) getView()).addView(listView);
        } else if (!listView.isShown()) {
            // An overlay that already exists but is hidden is made visible again instead of being
            // rebuilt.
            listView.setVisibility(View.VISIBLE);
        }
        return listView;
    }

    /**
     * Does nothing while either reward dialog is showing, or while the current item is VOD.
     */
    private void showRewardDialog() {
        if (rewardDialog != null && rewardDialog.isShowing()) return;
        if (rewardDialog1 != null && rewardDialog1.isShowing()) return;
        ChData chData = PlayService.getChData();
        if (chData != null) {
            MLogKt.logd(tag, "chData itemType " + chData.itemType);
            if (chData.itemType != null) {
                if (chData.itemType == ItemType.VOD) return;
            }
        }

        // The dialog is built 100 ms later on the shared handler. The showing checks are repeated
        // because a dialog may have opened during the delay.
        KBaseActivityKt.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rewardDialog != null && rewardDialog.isShowing()) return;
                if (rewardDialog1 != null && rewardDialog1.isShowing()) return;

                // Portrait is locked before the running check, so the lock holds even when the
                // activity is no longer running and no dialog appears.
                ScreenTools.lockOrientationPortrait(getActivity());
                if (!KBaseActivityKt.isRunning()) return;
                if (rewardAd == null) ensureRewardAd();
                // playnow is true only when the reward ad's requestRecord equals 1, and it is
                // passed to the first dialog.
                boolean playnow = rewardAd.requestRecord == 1;
                RewardDialog_0_Listener listener = new RewardDialog_0_Listener() {
                    @Override
                    public void toReward() {
                        // Clearing the first dialog reference before the second dialog is posted
                        // keeps the showing checks from seeing a dialog that is closing.
                        rewardDialog = null;
                        KBaseActivityKt.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                SystemEntity.Paramter paramter = SPman.getParamter(tag + " toReward");
                                if(paramter==null) return;
                                // The second dialog's title, note and time come from the stored
                                // server parameters. It is skipped when none are stored.
                                rewardDialog1 = new RewardDialog_1((KBaseActivity) getActivity(), paramter.awardtitle, paramter.awardnote, paramter.awardtime) {
                                    @Override
                                    protected void onConfirm() {
                                        // Confirming sets the shared LOADAD flag. It requests a
                                        // reward ad, with true as the first argument, only when
                                        // Google ads are enabled.
                                        RewardDialog_1.LOADAD = true;
                                        if (SettingsKt.getUSE_GOOGLE_AD()) {
                                            rewardAd.request(true, "rewardDialog_1");
                                        }
                                        rewardDialog1 = null;
                                    }
                                };
                                rewardDialog1.show();
                            }
                        });
                    }
                };

                rewardDialog = new RewardDialog_0_1((KBaseActivity) getActivity(), playnow, listener);
                rewardDialog.show();
                ((KBaseActivity) getActivity()).navigationHide();
            }
        }, 100);
    }

    /**
     * Shows a long, centred custom toast. Its text is the can_watch string followed by the given
     * time text, in white 16sp over the message background.
     */
    private void showRewardMessage(String sec, String from) {
        MLogKt.logi(tag, "showRewardMessage from " + from);
        String msg = MyApplication.appContext.getString(R.string.can_watch) + sec;
        Toast toast = Toast.makeText(MyApplication.appContext, msg, Toast.LENGTH_LONG);
        RelativeLayout relativeLayout=new RelativeLayout(MyApplication.appContext);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the box spans the width and wraps its
        // height.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(-1,-2);
        relativeLayout.setLayoutParams(params);
        relativeLayout.setBackgroundResource(R.drawable.toast_msg_bkg);
        int p=MyApplication.appContext.getResources().getDimensionPixelOffset(R.dimen.m22);
        relativeLayout.setPadding(p, p, p, p);
        relativeLayout.setGravity(Gravity.CENTER);

        TextView textView=new TextView(MyApplication.appContext);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16f);
        textView.setLayoutParams(new RelativeLayout.LayoutParams(-2,-2));
        ((RelativeLayout.LayoutParams)textView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setText(msg);
        relativeLayout.addView(textView);
        toast.setView(relativeLayout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The toast is built every time but shown only while the activity is running.
        if (KBaseActivityKt.isRunning()) {
            toast.show();
        }
    }


    public void closekeyboard(EditText edittext) {
        InputMethodManager manager = (InputMethodManager) MyApplication.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }

    /**
     * Creates the reward ad once and registers it for broadcasts named after RewardAD2. Every
     * call, including repeat calls, resumes it, which pairs with the pause in onPause.
     */
    void ensureRewardAd() {
        if (rewardAd == null) {
            rewardAd = new RewardAD3(getActivity()) {
                @Override
                protected void onRewardRequested() {
                    MLogKt.logd(tag, "dexter beforeRequestRewardAD");
                    // A reward request stops playback before offering the reward dialog, so the
                    // channel is not left playing behind it.
                    KCmdKt.stopChannel();
                    showRewardDialog();
                }

                @Override
                protected void onRewardGranted() {
                    MLogKt.logi(tag,"dexter get reward.................");
                }

                @Override
                protected void onRewardClosed(boolean isRewardGranted) {
                    // Closing the ad dismisses whichever reward dialog is still up. Dismiss errors
                    // are ignored because the dialog window may already be gone.
                    if (rewardDialog != null && rewardDialog.isShowing()) {
                        try {
                            rewardDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                    if (rewardDialog1 != null && rewardDialog1.isShowing()) {
                        try {
                            rewardDialog1.dismiss();
                        } catch (Exception e) {
                        }
                    }
                    // The ad-seen flag is stored whether or not the reward was granted.
                    SPman.setAD(true);
                }
            };
            MyApplication.appContext.registerReceiver(rewardAd, new IntentFilter(RewardAD2.class.getSimpleName()));
        }
        rewardAd.resume();
    }

    @Override
    public void initView(View view) {
        rootView = view;

        videoContainer = view.findViewById(R.id.videoContainer);
        videoContainer.initView();
        // The container asks for ad start and stop through this listener. Starting always holds
        // portrait and creates the player if none exists yet.
        videoContainer.setListener(new VideoContainer2.Listener() {
            @Override
            public void startAd() {
                ScreenTools.lockOrientationPortrait(getActivity());
                if (adPlayer == null) {
                    createAdPlayer();
                }
                if (adPlayer != null) {
                    adPlayer.start();
                }
            }

            @Override
            public void stopAd() {
                if (adPlayer != null) {
                    adPlayer.stop(tag+"init view videoContainer stopAd");
                }
            }

        });

        dataParent=view.findViewById(R.id.dataContainer);
        // A new ad player is created here on every initView.
        createAdPlayer();
        // Without server parameters, the ads are not loaded and the video-click listener below is
        // never set.
        if (SPman.getParamter(tag + " initView") == null) return;
        List<Adver> advers = SPman.getAdver();
        adPlayer.set(advers, videoContainer.getAdContainer());

        videoContainer.setVideoClickedListener(new VideoContainer2.VideoClickedListener() {
            @Override
            public void onVideoClicked() {
            }
        });
    }


    public class EdittextClick implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    }

    /**
     * Returns whether login data was found on the last resume. When there is none and the activity
     * is running, it also shows a non-cancellable dialog asking the user to log in or register.
     * The result is false whether or not the dialog shows.
     */
    public boolean isLogin() {
        if (loginValues == null) {
            if (!KBaseActivityKt.isRunning()) return false;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setMessage("請先登入或註冊");
            builder.setPositiveButton(MyApplication.appContext.getString(R.string.know), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            });
            builder.show();
            return false;
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape gives the whole screen to the video: the data area is hidden, the video is
        // centred and any search overlay is removed.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dataParent.setVisibility(View.GONE);
            RelativeLayout.LayoutParams videoContainerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            videoContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoContainer.setLayoutParams(videoContainerParams);
            removeQueryView();
        } else {
            // Portrait brings the data area back on its first page and removes the centring rule.
            if (dataParent != null) dataParent.setPage(0);
            dataParent.setVisibility(View.VISIBLE);
            BasicPagerAdapter pagerAdapter = (BasicPagerAdapter) dataParent.viewPager.getAdapter();
            View view = pagerAdapter.viewList.get(dataParent.viewPager.getCurrentItem());


            RelativeLayout.LayoutParams videoContainerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            videoContainerParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            videoContainer.setLayoutParams(videoContainerParams);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        try {
            // While the video is floating, cleanup is skipped and the reward receiver stays
            // registered; only super.onDestroy runs. Any failure while checking the floating state
            // is ignored, and cleanup then continues as normal.
            if(FloatMan.getVideoLayout().isFloating()) {
                super.onDestroy();
                return;
            }
        }catch (Exception e){}
        // The receiver is unregistered before the ad is destroyed. Nulling the field lets a later
        // ensureRewardAd build a new one.
        if (rewardAd != null) {
            MyApplication.appContext.unregisterReceiver(rewardAd);
            rewardAd.destroy();
            rewardAd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The views made in initView let go of their broadcasts and their VOD position timer.
        videoContainer.controlView.release();
        videoContainer.prepareVod(false);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Nulling the field lets onResume register a fresh receiver through registerPlayReceiver.
        if (playReceiver != null) {
            ReceiverManager.unregister(playReceiver, tag);
            playReceiver = null;
        }
        // The back handler is cleared so back presses are no longer routed to this fragment's
        // pager while it is paused.
        KBaseActivityKt.setOnBackPressListener(null);

        if (adPlayer != null) {
            adPlayer.stop(tag+" onPause");
        }

        if (rewardAd != null) {
            rewardAd.pause();
        }
        if (stopWatch != null) {
            stopWatch.stop();
        }
        if (voteApi != null) {
            voteApi.setRun(false);
        }
        // The screen is held in portrait and the controls are hidden while paused. onResume frees
        // the orientation again only if something is playing.
        ScreenTools.lockOrientationPortrait(getActivity());
        if (videoContainer != null) videoContainer.showControlView(false, VideoFragment.class.getSimpleName()+" onPause", false);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ensureRewardAd();
        // The host activity must be a MainActivity, because its login groups feed the data area.
        dataParent.set((KBaseActivity) getActivity(), ((MainActivity) getActivity()).loginGroups);
        // This command listener replaces any earlier one each time the fragment resumes.
        KCmdKt.setCmdListener(new CmdListener() {
            @Override
            public void beforePlay() {
                if (videoContainer != null && getActivity() != null) {
                    // View changes are posted to the UI thread because beforePlay may be called
                    // from another thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ChData chData = PlayService.getChData();
                            if (chData != null && chData.itemType != null) {
                                // Radio removes the video view and hides the VOD controller, and
                                // VOD adds the VOD view. Every other type, matched by default even
                                // though it is written first, adds the normal video view and hides
                                // the VOD controller.
                                switch (chData.itemType) {
                                    default: {
                                        videoContainer.addVideoView();
                                        videoContainer.hideVodController(true);
                                    }
                                    break;
                                    case RADIO: {
                                        videoContainer.removeVideoView();
                                        videoContainer.hideVodController(true);
                                    }
                                    break;
                                    case VOD: {
                                        videoContainer.addVodView();
                                    }
                                    break;
                                }
                            }
                        }
                    });
                }
            }

            // 360 videos play in a web view instead of the player. The service's channel data is
            // cleared and the orientation is freed.
            @Override
            public void toPlay360Video(@NotNull ChannelEntity.Channel channel) {
                videoContainer.showControlView(false, "toPlay360Video", false);
                videoContainer.addWebView();
                videoContainer.webViewLoad(channel.url);
                PlayService.setChData(null);
                ScreenTools.unlockOrientation(getActivity());
            }
        });

        KBaseActivityKt.setOnBackPressListener(new OnBackPressListener() {
            @Override
            public boolean onBackPress() {
                // With no pager, back is not handled here. On the first page the data area
                // decides. On any other page back returns to page 0 and is consumed.
                if (dataParent == null) return false;
                if (dataParent.viewPager == null) return false;
                if (dataParent.viewPager.getCurrentItem() == 0) {
                    return dataParent.onBackPressed();
                }
                dataParent.viewPager.setCurrentItem(0);
                return true;
            }
        });


        // A pop is requested by id, inclusive, for each back-stack entry counted at this point, so
        // nothing stays stacked above this screen.
        int count = getActivity().getFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            int id = getActivity().getFragmentManager().getBackStackEntryAt(i).getId();
            getActivity().getFragmentManager().popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        videoContainer.showAd(true, tag+" onResume");
        // Login is checked again on every resume. This must come before setupVoteApi, which reads
        // the account from it.
        loginValues = new BaseLogin(MyApplication.appContext).checkLogined(tag);

        ((KBaseActivity) getActivity()).showActionbar();
        videoContainer.showControlView(false, tag+" onResume", false);
        if (adPlayer == null) {
            createAdPlayer();
        }
        adPlayer.start();
        registerPlayReceiver();
        ChData chData = PlayService.getChData();
        // The orientation is restored only while something plays. Radio holds portrait and every
        // other type frees rotation, overriding the portrait lock set in onPause.
        if (PlayService.isPlaying()) {
            if (chData != null && chData.itemType != null && chData.itemType == ItemType.RADIO) {
                ScreenTools.lockOrientationPortrait(getActivity());
            } else {
                ScreenTools.unlockOrientation(getActivity());
            }
        }


        // While radio plays, the control view is brought back in line with the service: the play
        // button, the channel name and the mute state.
        if (PlayService.isPlaying() && chData != null && chData.itemType == ItemType.RADIO) {
            if (videoContainer != null) {
                ControlView controlView = videoContainer.controlView;
                if (controlView != null) {
                    controlView.setPlayButton(true);
                    videoContainer.controlView.setChannelName(chData.name);
                    videoContainer.controlView.setMuteButton(PlayService.isMute);
                }
            }
        }

        setupVoteApi();

        // The network banner is set from the current connection state on each resume.
        boolean isOnNet = NetworkStateReceiver.isConnectedInternet(MyApplication.appContext);
        try {
            if (videoContainer != null) {
                videoContainer.networkView(isOnNet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the overlay list with saved searches, ordered by key in descending string order. For
     * example, keys "a" and "b" list "b" first, and "9" comes before "10".
     */
    public void queryHistory() {
        final ListView listView = getListView();
        if (listView == null) return;
        Map<String, ?> map = SPman.getQueryHistory();
        Map<String, String> treeMap = new TreeMap<String, String>(Collections.<String>reverseOrder());

        for (String key : map.keySet()) {
            // Every stored value must be a String, or this cast fails.
            treeMap.put(key, (String) map.get(key));
        }
        final List<String> queryHistory = new ArrayList<>(treeMap.values());
        QueryHistoryAdapter adapter = new QueryHistoryAdapter(queryHistory, MyApplication.appContext) {
            @Override
            protected void onItemCancelled(int position, String result) {
                SPman.deleteQueryHistory(result);
                queryHistory();
            }
        };


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The query text at the tapped position is passed to the listener. This assumes
                // adapter rows match the list one to one.
                if (listener != null)
                    listener.onSelectQueryHistory(queryHistory.get(i));
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Shows search results in the overlay. The tapped position indexes straight into channels.
     */
    public void queryView(final List<ChannelEntity.Channel> channels, final String query) {
        final ListView listView = getListView();
        if (listView == null) return;
        listView.setAdapter(new QueryAdapter(channels, MyApplication.appContext));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ChannelEntity.Channel channel = channels.get(i);
                // The query is saved to history only when a result is picked, not when results are
                // shown.
                SPman.setQueryHistory(query);
                if (listener != null) {
                    listener.onSearchChannelClicked(channel);
                }
            }
        });
    }

    /**
     * Returns true only when a visible overlay was removed. A hidden overlay stays attached, and
     * false is returned.
     */
    public boolean removeQueryView() {
        View view = getView();
        if (view == null) return false;
        ListView listView = view.findViewById(R.id.id_query_view);
        if (listView == null) return false;

        if (listView.isShown()) {
            RelativeLayout relativeLayout = (RelativeLayout) view;
            relativeLayout.removeView(listView);
            return true;
        }
        return false;
    }

    /**
     * Forwards battery state to the video area. Before initView sets videoContainer, the call does
     * nothing.
     */
    public void setBatteryStatusMsg(int level, int status) {
        if (videoContainer != null)
            videoContainer.setBatteryStatusMsg(level, status);
    }

    /**
     * Forwards the charging flag. Before initView sets videoContainer, the call does nothing.
     */
    public void setCharging(boolean isCharging) {
        if (videoContainer != null)
            videoContainer.setCharging(isCharging);
    }

    /**
     * Callbacks to the host. Search-result picks and history picks are delivered through the first
     * two methods.
     */
    public interface VideoFragmentListener {
        void onSearchChannelClicked(ChannelEntity.Channel channel);

        void onSelectQueryHistory(String query);

        void onMenuClicked();
    }

    /**
     * Asks the input method to show the soft keyboard for the given view, with no extra flags.
     */
    public void showkeyboard(final View focusView) {
        InputMethodManager keyboard = (InputMethodManager) MyApplication.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(focusView, 0);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_video;
    }
}
