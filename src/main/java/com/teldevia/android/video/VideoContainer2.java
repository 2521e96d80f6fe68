/*
 * A RelativeLayout that holds one playback surface at a time inside contentLayout: an ExoPlayer
 * PlayerView for live channels, a platform VideoView for VOD, or a WebView for YouTube embed
 * pages. It stacks overlays above that surface: a full-size tap catcher, an ad container, the
 * control bar, a volume view, a side channel list, a channel-name label and optional debug views.
 * initView must run before the other methods, because it creates the fields they use. Taps and
 * control callbacks go through clickShowControlView, which shows the overlays and starts or rearms
 * a 5-second countdown on a Timer thread; when the countdown ends, everything is hidden again on
 * the UI thread. While a VideoView plays, a one-second Timer sends messages to a Handler that
 * moves the VOD seek bar, and the overridden post keeps the container's height at 16:9 of the
 * screen width.
 */
package com.teldevia.android.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.sky.twgpub.obj.VolumeView2;
import com.sky.twgpub.tools.ScreenTools;
import com.drateza.obj.entity.ChannelEntity;
import com.teldevia.Cons;
import com.teldevia.android.BatteryBar;
import com.teldevia.android.KConsKt;
import com.teldevia.android.R;
import com.teldevia.android.obj.MemoryMan;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

import java.util.Timer;
import java.util.TimerTask;

import teldevia.com.play_module.ChData;
import teldevia.com.play_module.P2PManager;
import teldevia.com.play_module.PlayService;
import teldevia.com.play_module.receivers.ControlReceiver;

/**
 * Children are stacked in the order initView adds them: contentLayout is at the bottom, then
 * clickView and adContainer. The volume view, debug labels, channel-name label and network banner
 * are added later and sit above those.
 */
public class VideoContainer2 extends RelativeLayout implements View.OnClickListener {
    final String tag = VideoContainer2.class.getSimpleName();
    RelativeLayout contentLayout;
    ChannelListSide channelListSide;
    public ControlView controlView;
    VolumeView2 volumeView;
    Timer controlTimer;//controlView hide
    /**
     * Non-null only while a hide countdown is running; the task sets it back to null when it
     * expires.
     */
    ControlViewTask controlViewTask;
    TextView channelNameView;
    View clickView;
    /**
     * The last action reported by ControlView. When it is CH_VOD, showControlView shows
     * vodController instead of the control bar.
     */
    ControlReceiver.ControlAction controlAction;
    public Listener listener;
    @SuppressLint("HandlerLeak")
    Handler positionHandler;
    /**
     * Cancelled and replaced on each prepareVod, so at most one position poller runs.
     */
    Timer vodTimer;
    /**
     * Exists only while the VideoView mode is set up. It is set to null by addWebView and by
     * hideVodController(true), so each VOD setter checks for null.
     */
    VodController vodController;
    TextView lastMinuteView, msgView;//顯示剩餘時間
    BatteryBar batteryBar;
    private RelativeLayout adContainer;
    VideoClickedListener videoClickedListener;

    public VideoContainer2(Context context) {
        super(context);
    }

    public VideoContainer2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoContainer2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * If adding contentLayout throws, the method returns at once and leaves every later field
     * null. Callers then fail on controlView, volumeView and the other fields.
     */
    public void initView() {
        contentLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(params);
        contentLayout.setGravity(Gravity.CENTER);
        try {
            addView(contentLayout);
        } catch (Exception e) {
            return;
        }

        setClipToPadding(false);

        // Covers the whole container above contentLayout, so taps over the PlayerView or VideoView
        // land here. addWebView hides it so the web page gets the taps, and addVideoView and
        // addVodView show it again.
        clickView = new View(getContext());
        RelativeLayout.LayoutParams paramsClick = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        clickView.setLayoutParams(paramsClick);
        addView(clickView);
        clickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the controls and rearms the countdown before notifying the outside
                // listener.
                clickShowControlView("clickView.setOnClickListener", false);
                if (VideoContainer2.this.videoClickedListener != null) {
                    VideoContainer2.this.videoClickedListener.onVideoClicked();
                }
            }
        });

        if (SettingsKt.getSHOW_DEBUG_MEM_FREE() && Cons.isDebuggable) {
            // Replaces the shared static MemoryMan.listener, so only the most recently initialised
            // container gets memory updates.
            MemoryMan.listener = new MemoryMan.Listener() {
                @Override
                public void freeMem(String msg, boolean isLowMemory, long freeMemory) {
                    // The label is built on the first callback and found again by its id
                    // afterwards.
                    TextView tv = findViewById(R.id.id_tv_mem);
                    if (tv == null) {
                        tv = new TextView(getContext());
                        tv.setId(R.id.id_tv_mem);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        tv.setLayoutParams(params);
                        addView(tv);
                        int px = getContext().getResources().getDimensionPixelOffset(R.dimen.m8);
                        tv.setPadding(px, px, px, px);
                        tv.setBackgroundColor(Color.parseColor("#80000000"));
                        tv.setTextColor(Color.GREEN);
                        tv.setTextSize(18);
                    }
                    // isShown is false until the label and all its ancestors are attached and
                    // visible, so text changes only while it can be seen.
                    if (!tv.isShown()) {
                        return;
                    }

                    tv.setText(msg);
                    if (isLowMemory) {
                        tv.setTextColor(Color.GREEN);
                    } else {
                        tv.setTextColor(Color.YELLOW);
                    }
                }
            };
        }

        adContainer = new RelativeLayout(getContext());
        LayoutParams paramsAds = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        adContainer.setLayoutParams(paramsAds);
        addView(adContainer);

        // For every action except CH_VOD, onControlAction turns off the PlayerView's own
        // controller so that only this container's controls appear. It also hides the channel-name
        // label.
        controlView = new ControlView(getContext()) {
            @Override
            protected void onControlAction(ControlReceiver.ControlAction ca) {
                controlAction = ca;
                MLogKt.log(tag, "debug8 chType=" + controlAction, 1);
                PlayerView videoView = getVideoView();
                switch (controlAction) {
                    case CH_VOD:
                        break;
                    default:
                        if (videoView != null) {
                            videoView.setUseController(false);
                        }
                        showChannelName(false);
                        break;
                }
            }

            @Override
            protected void onChannelClicked(boolean fromTask) {
                // With no current channel data, nothing is updated.
                ChData chData = PlayService.getChData();
                if (chData == null) {
                    return;
                }
                // When fromTask is true the log is skipped, and clickShowControlView returns
                // without showing or rearming anything, so only the name is refreshed.
                if (!fromTask) {
                    MLogKt.log(tag, "onChannelClicked " + chData.name, 1);
                }
                setChannelName(chData.name);

                if (channelNameView != null) {
                    channelNameView.setText(chData.name);
                }

                clickShowControlView("ControlView onChannelClicked", fromTask);
            }

            @Override
            protected void onFloatingClick() {

            }
        };
        controlView.set(this);
        controlView.hide();

        // canShow ties the volume view to the control bar's visibility. Each volume step rearms
        // the hide countdown, so the controls stay up while the volume changes.
        volumeView = new VolumeView2(getContext()) {
            @Override
            protected boolean canShow() {
                return controlView.isShowing();
            }

            @Override
            protected void onVolumeStep(boolean up) {
                clickShowControlView("onVolumeChange", false);
            }
        };
        // Places the volume view relative to the control bar. showControlView calls this again
        // because onConfigurationChanged gives the bar new layout params.
        volumeView.setAbove(controlView.getView());
        addView(volumeView);
        volumeView.hide();

        // A channel picked in the list renames the label and the control bar. List scrolling or
        // taps only rearm a countdown that is already running; they never start a new one.
        channelListSide = new ChannelListSide(getContext()) {
            @Override
            protected void onChannelSelected(ChannelEntity.Channel channel) {
                setChannelName(channel.name);
            }

            @Override
            protected void onListInteraction() {
                if (controlViewTask != null) {
                    controlViewTask.resetCountdown();
                }
            }
        };
        channelListSide.init(this, controlView.getView());
        channelListSide.hide("initView");


        // Runs the initial 16:9 sizing; the override ignores the null argument.
        post(null);

        // Replaces a static listener, so tab switches reach only the latest container. Leaving the
        // 360 tab for any other tab sets the container visible again, and TV also reloads the side
        // list from the current group.
        ChannelListView.actionbarTabListener = new ChannelListView.ActionbarTabListener() {
            @Override
            public void toChangeTab(int position, ActionBarTabEnum type) {
                MLogKt.logd(tag, "ChannelListView.actionbarTabListener " + position + " " + type.name());
                if (type == null) {
                    return;
                }
                switch (type) {
                    case TV:
                        setVisibility(View.VISIBLE);
                        channelListSide.set(KConsKt.getCurrentGroup().channels);
                        break;
                    case RADIO:
                        setVisibility(View.VISIBLE);
                        break;
                    case VOD:
                        setVisibility(View.VISIBLE);
                        break;
                    case _360:
                        if (SettingsKt.getIF_360_LIST_ONLY()) {
                            setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };

        if (SettingsKt.getSHOW_BATTERY_STATUS() && Cons.isDebuggable) {
            batteryBar = new BatteryBar(getContext());
            addView(batteryBar);
            batteryBar.init();

        }

        if (Cons.isDebuggable && SettingsKt.getSHOW_DEBUG_MSG_LEFT_TOP()) {
            // lastMinuteView's id is set before msgView is created, because createTextView places
            // msgView BELOW that id.
            lastMinuteView = createTextView(null);
            lastMinuteView.setId(R.id.last_minute_tx);

            msgView = createTextView(lastMinuteView);
            msgView.setId(R.id.msg_tx);
            msgView.setText("isDebuggable");
        }
    }

    /**
     * Adds two strips, each R.dimen.m160 wide, at the left and right edges of contentLayout above
     * the WebView. Taps on them open the controls, while the middle of the page still takes its
     * own taps. The id checks stop repeated calls from adding duplicates, and nothing happens
     * unless the setting is on.
     */
    private void addClickViews() {
        if (!SettingsKt.getADD_CLICK_VIEW_WHEN_YT_WEBVIEW()) {
            return;
        }
        if (contentLayout.findViewById(R.id.click_left) == null) {
            View clickLeft = new View(getContext());
            clickLeft.setId(R.id.click_left);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    getResources().getDimensionPixelOffset(R.dimen.m160), LayoutParams.MATCH_PARENT);
            // Only the left strip stops R.dimen.m50 above the bottom; the right strip runs the
            // full height.
            params.bottomMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.m50);
            clickLeft.setLayoutParams(params);
            contentLayout.addView(clickLeft);
            clickLeft.setOnClickListener(this);
        }


        if (contentLayout.findViewById(R.id.click_right) == null) {
            View clickRight = new View(getContext());
            clickRight.setId(R.id.click_right);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    getResources().getDimensionPixelOffset(R.dimen.m160), LayoutParams.MATCH_PARENT);
            params.addRule(ALIGN_PARENT_RIGHT);
            clickRight.setLayoutParams(params);
            contentLayout.addView(clickRight);
            clickRight.setOnClickListener(this);
        }
    }

    /**
     * Each strip is removed only if present, so this is safe to call in any mode and in portrait.
     */
    private void removeClickViews() {
        View clickLeft = contentLayout.findViewById(R.id.click_left);
        if (clickLeft != null) {
            contentLayout.removeView(clickLeft);
        }

        View clickRight = contentLayout.findViewById(R.id.click_right);
        if (clickRight != null) {
            contentLayout.removeView(clickRight);
        }

    }

    /**
     * Only the two edge strips register this container as their click listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_left:
            case R.id.click_right:
                clickShowControlView("click left right", false);
                break;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (vodController != null) {
                vodController.setFullScreenIcon(true);
            }

            setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // getLayoutParams is typed ViewGroup.LayoutParams, so this copy keeps only width and
            // height. Earlier rules are dropped before RIGHT_OF and ALIGN_PARENT_BOTTOM are added.
            LayoutParams lp = new LayoutParams(controlView.getView().getLayoutParams());

            lp.addRule(RelativeLayout.RIGHT_OF, channelListSide.getId());
            lp.addRule(ALIGN_PARENT_BOTTOM);

            controlView.setFullScreen(true);
            controlView.getView().setLayoutParams(lp);
            controlView.setFullScreenButton(true);
            if (controlView.isShowing()) {
                channelListSide.show();
            }

            if (channelNameView != null) {
                channelNameView.setTextSize(20);
            }

            if (getWebView() != null) {
                addClickViews();
            }
        } else {
            if (vodController != null) {
                vodController.setFullScreenIcon(false);
            }

            if (channelNameView != null) {
                channelNameView.setTextSize(16);
            }

            post(null);
            setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controlView.setFullScreen(false);
            controlView.setFullScreenButton(false);
            channelListSide.hide("onConfigurationChanged");

            removeClickViews();
        }
        post(null);
    }

    // Ignores the given action and always posts a resize to a 16:9 height of the screen width,
    // at most the screen's height
    @Override
    public boolean post(Runnable action) {
        return super.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
                // On a 1080 x 2340 portrait screen: 1080 / 16 * 9 = 607.5, which rounds to 608,
                // and min(608, 2340) gives 608. On a 2340 x 1080 landscape screen: 1316.25 rounds
                // to 1316, so the height is capped at 1080.
                params.height = Math.min(Math.round(ScreenTools.getScreenWidth(getContext()) / 16.0f * 9), ScreenTools.getScreenHeight(getContext()));
                VideoContainer2.this.setLayoutParams(params);
                // Every resize also refreshes the battery bar when one exists.
                refreshBatteryBar(params.height, "parent post");
            }
        });
    }

    /**
     * A show request returns early, without relayout or logging, when the controls for the current
     * mode are already visible. A show request with fromTask true is ignored. In CH_VOD mode only
     * the VOD controller and the channel name appear. Otherwise the VOD controller is hidden and
     * the control bar, volume view and (in landscape only) the side list are shown. A hide request
     * hides all of them, and vodController, on the UI thread.
     */
    public void showControlView(final boolean show, final String from, boolean fromTask) {
        if (controlAction != null && show) {
            switch (controlAction) {
                case CH_VOD:
                    if (vodController != null && vodController.isShowing()) {
                        return;
                    }
                    break;
                default:
                    if (controlView != null && controlView.isShowing()) {
                        return;
                    }
                    break;
            }
        }
        MLogKt.log(tag, "showControlView: show=" + show + " /from: " + from + " /task: " + fromTask, 3);
        if (show) {
            if (fromTask) {
                return;
            }
            if (controlAction != null && controlAction == ControlReceiver.ControlAction.CH_VOD) {
                if (controlAction == ControlReceiver.ControlAction.CH_VOD) {
                    // Exceptions from the VOD controller are swallowed, so the channel name still
                    // shows.
                    try {
                        if (vodController != null && !vodController.isShowing()) {
                            vodController.show();
                        }
                    } catch (Exception e) {
                        // do nothing
                    }
                    showChannelName(true);
                }
                return;
            }

            showChannelName(false);
            if (vodController != null && vodController.isShowing()) {
                try {
                    vodController.hide();
                } catch (Exception e) {
                    // do nothing
                }
            }
            // Without a PlayerView (VOD or WebView mode) the control bar is kept hidden even on a
            // show request.
            if (getVideoView() != null) {
                controlView.show();
            } else {
                controlView.hide();
            }

            volumeView.setAbove(controlView.getView());
            volumeView.show();
            if (ScreenTools.isLandscape(getContext())) {
                channelListSide.show();
            } else {
                channelListSide.hide("showControlView 0");
            }

        } else {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (controlView != null) {
                        controlView.hide();
                    }
                    if (channelListSide != null) {
                        channelListSide.hide("showControlView 1");
                    }

                    if (volumeView != null) {
                        volumeView.hide();
                    }

                    if (vodController != null && vodController.isShowing()) {
                        vodController.hide();
                    }
                }
            });
            showChannelName(false);
        }
    }

    public boolean isControlViewShown() {
        return controlView.isShowing();
    }

    /**
     * Only the debug build with the left-top setting has these labels; otherwise the views are
     * null and the call does nothing.
     */
    public void hideLastMinute(boolean hide) {
        if (SettingsKt.getSHOW_DEBUG_MSG_LEFT_TOP() && Cons.isDebuggable) {
            lastMinuteView.setVisibility(hide ? View.GONE : View.VISIBLE);
            msgView.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * With fromTask true only the log line runs. Otherwise the controls are shown, and the
     * countdown is either started on a new Timer or rearmed if one is running.
     */
    public void clickShowControlView(String action, boolean fromTask) {
        MLogKt.logw(tag, "clickShowControlView isTask=" + fromTask + ", from=" + action);
        if (!fromTask) {
            showControlView(true, "clickShowControlView " + action, fromTask);
        }
        if (fromTask) {
            return;
        }
        if (controlViewTask == null) {
            controlTimer = new Timer();
            controlViewTask = new ControlViewTask();
            controlViewTask.resetCountdown();
            // First tick after 100 ms, then one every 100 ms; the 5000 ms budget runs out after 50
            // ticks, about 5 seconds.
            controlTimer.schedule(controlViewTask, 100, 100);
        } else {
            controlViewTask.resetCountdown();
        }
    }

    /**
     * Runs on the Timer thread. resetCountdown is called from UI callbacks to push the deadline
     * back to a full 5 seconds.
     */
    class ControlViewTask extends TimerTask {
        int remainingMillis;

        void resetCountdown() {
            remainingMillis = 5000;
        }

        @Override
        public void run() {
            remainingMillis -= 100;
            if (remainingMillis <= 0) {
                // A cancelled Timer cannot schedule again. Nulling controlViewTask makes the next
                // clickShowControlView build a fresh Timer and task.
                controlTimer.cancel();
                controlViewTask = null;
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Also hides the PlayerView's built-in controller, which showControlView
                        // does not touch.
                        showControlView(false, "ControlViewTask", false);
                        try {
                            PlayerView videoView = getVideoView();
                            if (videoView != null) {
                                videoView.hideController();
                            }
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                });
            }
        }
    }

    /**
     * showAd calls startAd when the ad container is shown and stopAd when it is hidden.
     */
    public interface Listener {
        void startAd();

        void stopAd();
    }

    /**
     * Ignored when no VOD controller exists.
     */
    public void setVodMax(int max) {
        if (vodController != null) {
            vodController.setMax(max);
        }
    }

    /**
     * Any earlier poller is cancelled first. With playing true, a new poller fires at once and
     * then every second; with false, polling simply stops and the play icon is updated.
     */
    public void prepareVod(boolean playing) {
        if (vodTimer != null) {
            vodTimer.cancel();
        }
        if (vodController != null) {
            vodController.setPlayIcon(playing);
        }
        if (playing) {
            vodTimer = new Timer();
            vodTimer.schedule(new VodTask(), 0, 1000);
        }
    }

    /**
     * Builds the label on first use on the UI thread and reuses it afterwards. A show request with
     * no channel data or an empty name clears the text and keeps the label hidden.
     */
    private void showChannelName(boolean show) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (channelNameView == null) {
                    channelNameView = new TextView(getContext());
                    LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.m8), 0, 0);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    channelNameView.setLayoutParams(params);
                    channelNameView.setTextColor(Color.WHITE);
                    channelNameView.setSingleLine();
                    channelNameView.setTextSize(20);
                    addView(channelNameView);
                }
                channelNameView.setVisibility(show ? VISIBLE : GONE);
                if (show) {
                    ChData chData = PlayService.getChData();
                    if (chData != null && !TextUtils.isEmpty(chData.name)) {
                        channelNameView.setText(chData.name);
                    } else {
                        channelNameView.setText("");
                        channelNameView.setVisibility(GONE);
                    }
                }

            }
        });
    }

    /**
     * The floating label is updated only if showChannelName has already created it.
     */
    public void setChannelName(String name) {
        controlView.setChannelName(name);
        if (channelNameView != null) {
            channelNameView.setText(name);
        }
    }

    /**
     * With release true the poller is also stopped and the controller dropped, so VOD setters do
     * nothing until addVodView builds a new one.
     */
    public void hideVodController(boolean release) {
        if (vodController != null) {
            vodController.hide();
        }
        if (release) {
            prepareVod(false);
            vodController = null;
        }
    }

    /**
     * Reuses the WebView if one exists. A watch link becomes an embed link and everything from the
     * first '&' is cut, e.g. .../watch?v=abc&t=10 becomes .../embed/abc.
     */
    public void webViewLoad(String url) {
        WebView webView = findViewById(R.id.webview);
        if (webView == null) {
            webView = addWebView();
        }

        url = url.replace("watch?v=", "embed/");
        if (url.contains("&")) {
            url = url.split("&")[0];
        }
        webView.loadUrl(url);
    }

    public WebView addWebView() {
        // Ads, the tap catcher, the volume view and the side list are hidden on every call, even
        // when the WebView already exists.
        showAd(false, "addWebView");
        if (clickView != null) {
            clickView.setVisibility(View.GONE);
        }

        if (volumeView != null) {
            volumeView.setVisibility(View.GONE);
        }

        if (channelListSide != null) {
            channelListSide.setVisibility(View.GONE);
        }
        WebView webView = findViewById(R.id.webview);
        if (webView != null) {
            return webView;
        }
        // Drops any PlayerView or VideoView from contentLayout before the WebView is added.
        contentLayout.removeAllViews();

        webView = new WebView(getContext());
        webView.setId(R.id.webview);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        contentLayout.addView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                MLogKt.logw(tag, "onPageFinished " + url);
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                // Only YouTube embed pages may stay loaded
                if (!url.startsWith("https://www.youtube.com/embed")) {
                    view.goBack();
                }
            }
        });

        // Edge strips start only in landscape; onConfigurationChanged adds or removes them on
        // later rotations.
        if (ScreenTools.isLandscape(getContext())) {
            addClickViews();
        }

        if (vodController != null) {
            vodController.hide();
        }
        // WebView mode has no VOD controller and no VOD position timer. The VOD setters check for
        // null.
        prepareVod(false);
        vodController = null;
        return webView;
    }

    /**
     * These lookups double as mode tests: a non-null result means that surface is currently in the
     * tree.
     */
    public PlayerView getVideoView() {
        return findViewById(R.id.id_video_view);
    }

    public WebView getWebView() {
        return findViewById(R.id.webview);
    }

    public VideoView getVodView() {
        return findViewById(R.id.id_vod_view);
    }

    /**
     * A PlayerView that exists and is shown is reused. Otherwise any WebView is destroyed and
     * contentLayout is rebuilt with a new PlayerView that has its built-in controller enabled.
     */
    public PlayerView addVideoView() {
        if (clickView != null) {
            clickView.setVisibility(View.VISIBLE);
        }
        PlayerView videoView = findViewById(R.id.id_video_view);
        if (videoView != null && videoView.isShown()) {
            return videoView;
        }

        WebView webView = findViewById(R.id.webview);
        if (webView != null) {
            webView.destroy();
        }

        contentLayout.removeAllViews();

        videoView = new PlayerView(getContext());
        videoView.setId(R.id.id_video_view);
        videoView.setUseController(true);

        RelativeLayout.LayoutParams vodParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(vodParams);
        contentLayout.addView(videoView);

        // Each rebuild replaces the view reference held in these static fields of PlayService and
        // P2PManager.
        PlayService.playerView = videoView;
        P2PManager.playerView = videoView;

        return videoView;
    }

    /**
     * ensureHandler runs first so the handler exists before prepareVod starts the position poller.
     * A reused, shown VideoView keeps its existing controller; a rebuilt one gets a new
     * VodController.
     */
    public VideoView addVodView() {
        ensureHandler();

        if (clickView != null) {
            clickView.setVisibility(View.VISIBLE);
        }

        VideoView vodView = contentLayout.findViewById(R.id.id_vod_view);
        if (vodView != null && vodView.isShown()) {
            return vodView;
        }

        contentLayout.removeAllViews();

        vodView = new VideoView(getContext());
        vodView.setId(R.id.id_vod_view);
        RelativeLayout.LayoutParams vodParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        vodView.setLayoutParams(vodParams);
        contentLayout.addView(vodView);

        vodController = new VodController(getContext(), new VodController.VodControllerListener() {
            @Override
            public void onPlayClicked() {

                VideoView vodView = getVodView();
                if (vodView == null) {
                    return;
                }
                // Toggles between pause and play, keeping the controller's icon in step, then
                // rearms the hide countdown.
                if (vodView.isPlaying()) {
                    vodView.pause();
                    vodController.setPlayIcon(false);
                } else {
                    vodView.start();
                    vodController.setPlayIcon(true);
                }

                clickShowControlView("VodControllerListener-onPlayClicked", false);
            }

            @Override
            public void onRewindForwardClicked(boolean isForward) {
                clickShowControlView("VodControllerListener-onRewindForwardClicked", false);
                // Seeks by 5000 ms, e.g. from 12000 ms forward to 17000 ms or back to 7000 ms.
                int second = 5 * 1000;
                int current = getVodView().getCurrentPosition();
                if (isForward) {
                    current += second;
                } else {
                    current -= second;
                }
                getVodView().seekTo(current);
            }

            @Override
            public void onFullScreenClicked() {
                clickShowControlView("VodControllerListener-onFullScreenClicked", false);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes with fromUser false are ignored, so only a drag by the user seeks and
                // rearms the countdown.
                if (fromUser) {
                    clickShowControlView("VodControllerListener-onProgressChanged", false);
                    getVodView().seekTo(progress);
                }
            }
        });
        vodController.set(this);

        PlayService.vodView = vodView;
        return vodView;
    }

    @SuppressLint("HandlerLeak")
    private void ensureHandler() {
        if (positionHandler == null) {
            positionHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Runs on the handler's thread. A message queued before the VOD view or
                    // vodController went away is dropped.
                    VideoView vodView = getVodView();
                    if (vodView == null || vodController == null) return;
                    int position = vodView.getCurrentPosition();
                    vodController.setSeekPosition(position);
                    MLogKt.logd(tag, "video current position: " + position);
                }
            };
        }
    }

    /**
     * Runs every second on the Timer thread and sends a message only while the VideoView exists
     * and is playing; the handler checks again when the message arrives.
     */
    class VodTask extends TimerTask {
        @Override
        public void run() {
            VideoView vodView = getVodView();
            if (vodView != null && vodView.isPlaying()) {
                positionHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * true removes the red network-error banner if it is shown; false adds it unless one is
     * already shown. The banner is full width at the top of the stack, with 16 raw pixels of left
     * padding.
     */
    public void networkView(boolean visible) throws Exception {
        RelativeLayout networkRl = findViewById(R.id.id_network_view);
        if (visible) {
            if (networkRl != null && networkRl.isShown()) {
                this.removeView(networkRl);
            }
        } else {
            if (networkRl != null && networkRl.isShown()) {
                return;
            }
            networkRl = new RelativeLayout(getContext());
            networkRl.setId(R.id.id_network_view);
            RelativeLayout.LayoutParams atvParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            networkRl.setLayoutParams(atvParams);
            networkRl.setBackgroundColor(Color.RED);
            networkRl.setPadding(16, 0, 0, 0);

            TextView err = new TextView(getContext());
            err.setTextColor(Color.WHITE);
            err.setTextSize(11);
            err.setText(R.string.network_err);
            networkRl.addView(err);

            this.addView(networkRl);
        }
    }

    /**
     * Both checks match the condition under which initView creates msgView. An empty or null
     * message hides the label instead of showing blank text.
     */
    public void setMsg(String msg) {
        if (!Cons.isDebuggable) {
            return;
        }
        if (!SettingsKt.getSHOW_DEBUG_MSG_LEFT_TOP()) {
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            msgView.setVisibility(GONE);
            return;
        }

        if (msgView.getVisibility() != VISIBLE) {
            msgView.setVisibility(VISIBLE);
        }
        msgView.setText(msg);
    }

    /**
     * E.g. 125 seconds gives minute 2 and sec 5, shown as 02:05 after the label. 6000 seconds
     * gives 100:00, since minutes are not capped.
     */
    public void setLastSec(int seconds) {
        if (!Cons.isDebuggable) {
            return;
        }
        if (!SettingsKt.getSHOW_DEBUG_MSG_LEFT_TOP()) {
            return;
        }
        int minute = seconds / 60;
        int sec = seconds % 60;
        String txt = "播放還剩 " + formatTwoDigits(minute) + ":" + formatTwoDigits(sec);
        if (lastMinuteView != null) {
            lastMinuteView.setText(txt);
        }
    }

    /**
     * Pads only values below 10, so 7 becomes "07" and 42 stays "42".
     */
    private String formatTwoDigits(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    public void showFloatControlButton(boolean visible) {
        if (controlView == null) {
            return;
        }
        controlView.showFloatControlButton(visible);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the ad container and tells the listener to start or stop ads to match.
     */
    public void showAd(boolean b, String from) {
        adContainer.setVisibility(b ? VISIBLE : GONE);
        if (listener != null) {
            if (b) {
                listener.startAd();
            } else {
                listener.stopAd();
            }
        }
    }

    public RelativeLayout getAdContainer() {
        return adContainer;
    }

    public void setVideoClickedListener(VideoClickedListener videoClickedListener) {
        this.videoClickedListener = videoClickedListener;
    }

    /**
     * The WebView is destroyed before it is detached; a PlayerView or VideoView is only removed.
     */
    public void removeVideoView() {
        WebView webView = getWebView();
        if (webView != null) {
            webView.destroy();
        }

        contentLayout.removeAllViews();
    }

    public void setBatteryStatusMsg(int progress, int status) {
        if (batteryBar == null) {
            return;
        }
        // The progress and status arguments are not passed on; the bar only gets a post(null).
        batteryBar.post(null);
    }

    public void setCharging(boolean isCharging) {
        if (batteryBar == null) {
            return;
        }
        batteryBar.setCharging(isCharging);
    }

    /**
     * Called from every resize in post; height and str are not passed on.
     */
    private void refreshBatteryBar(int height, String str) {
        if (batteryBar == null) {
            return;
        }
        batteryBar.post(null);
    }

    /**
     * The label is added to this container at the top left. With topView it sits BELOW topView's
     * id, R.dimen.m8 lower, so that id must be set before the call.
     */
    private TextView createTextView(View topView) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(16);
        textView.setTextColor(Color.WHITE);
        int px = getResources().getDimensionPixelOffset(R.dimen.m4);
        int top = topView == null ? 0 : getResources().getDimensionPixelOffset(R.dimen.m8);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, top, 0, 0);
        if (topView != null) {
            params.addRule(BELOW, topView.getId());
        }
        textView.setLayoutParams(params);
        textView.setPadding(px, px, px, px);
        addView(textView);
        return textView;
    }

    /**
     * Called on each tap on the full-size tap catcher, after the controls have been shown.
     */
    public interface VideoClickedListener {
        void onVideoClicked();
    }
}
