/*
 * Builds and drives the player control bar: play, mute, full-screen and floating buttons, buffer
 * progress and channel name. A ControlReceiver registered at construction keeps the bar in step
 * with playback. Subclasses supply the reactions to channel types, channel clicks and floating
 * clicks. Most methods dereference rootView, so set() must run first, and release() unregisters
 * the receiver. canShow, set from channel-type broadcasts, gates show() so the bar stays hidden
 * during VOD.
 */
package com.teldevia.android.video;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.sky.twgpub.tools.ScreenTools;
import com.teldevia.android.KCmdKt;
import com.teldevia.android.R;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

import teldevia.com.play_module.ChData;
import teldevia.com.play_module.PlayService;
import teldevia.com.play_module.receivers.ControlReceiver;

/**
 * Serves as the click listener for every button that set() wires.
 */
public abstract class ControlView implements View.OnClickListener {
    View rootView;
    Context context;

    /**
     * Called after the bar's own handling of a channel type, with that type.
     */
    protected abstract void onControlAction(ControlReceiver.ControlAction action);
    protected abstract void onChannelClicked(boolean fromTask);
    protected abstract void onFloatingClick();
    /**
     * False until a CH_NORMAL type arrives; while it is false, show() does nothing.
     */
    boolean canShow;
    ControlReceiver receiver;

    public ControlView(Context context) {
        this.context = context;

        // The receiver is registered against the given context at construction; release()
        // unregisters it.
        receiver = new ControlReceiver() {
            @Override
            protected void onChType(ControlReceiver.ControlAction action) {
                MLogKt.logd(ControlView.class.getSimpleName(), "ch type: " + action);
                switch (action) {
                    case CH_NORMAL:
                        canShow = true;
                        show();
                        break;
                    case CH_VOD:
                        canShow = false;
                        hide();
                        break;
                }
                onControlAction(action);
            }

            @Override
            protected void onPlaying(boolean isPlaying, String from) {
                setPlayButton(isPlaying);
            }

            @Override
            protected void onMute(boolean isMute) {
                setMuteButton(isMute);
            }

            @Override
            protected void onBuffer(int buffer, int conn, String stream) {
                setBuffer(buffer);
            }

            // Sets the pause icon at once. It then shows the full-screen button for VIDEO and VR
            // and hides it for RADIO, going by the current channel data; other types leave the
            // button as it is.
            @Override
            protected void onChannelClick(boolean isTask) {
                setPlayButton(true);

                ChData chData = PlayService.getChData();
                if(chData != null) {
                    switch (chData.itemType) {
                        case VIDEO:
                            rootView.findViewById(R.id.btnFullScreen).setVisibility(View.VISIBLE);
                            break;
                        case RADIO:
                            rootView.findViewById(R.id.btnFullScreen).setVisibility(View.GONE);
                            break;
                        case VR:
                            rootView.findViewById(R.id.btnFullScreen).setVisibility(View.VISIBLE);
                            break;
                    }
                }
                // The click's isTask flag is passed on as fromTask.
                onChannelClicked(isTask);
            }
        }.register(context);
    }

    /**
     * Flips the requested orientation between portrait and landscape. After 500 ms the lock is
     * released if system auto-rotate is on. The context must be an Activity.
     */
    private void toggleOrientation() throws IllegalStateException {

        if (ScreenTools.isLandscape(context)) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ScreenTools.isSystemScreenRotationAuto(context)) {
                    ScreenTools.unlockOrientation((Activity) context);
                }
            }
        }, 500L);

    }
    /**
     * Sends ACT_MUTE_CLICK to PlayService through a PendingIntent; a cancelled intent is only
     * logged.
     */
    private void sendMuteAction() {
        Intent intent = new Intent(FacebookSdk.getApplicationContext(), PlayService.class);
        intent.setAction("ACT_MUTE_CLICK");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
    private void sendPlayClick() {
        KCmdKt.playClick();
    }

    public View getView() {
        return rootView;
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so call
     * this once.
     */
    public void release() {
        context.unregisterReceiver(receiver);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // Errors from the full-screen toggle are ignored, and the floating button acts only while
        // the floating-view setting is on.
        switch (v.getId()) {
            case R.id.btnPlay:
                sendPlayClick();
                break;
            case R.id.btnMute:
                sendMuteAction();
                break;
            case R.id.btnFullScreen:
                try {
                    toggleOrientation();
                } catch (Exception e) {
                }
                break;
            case R.id.btnFloating:
                if(SettingsKt.getFLOATING_VIEW())  onFloatingClick();
                break;
        }
    }

    /**
     * Inflates the bar without attaching it, adds it to the parent and gives it the fixed id
     * control_view. With the setting on, showFloatControlButton(false) sets the floating button's
     * first state.
     */
    public void set(RelativeLayout parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_control, parent, false);
        parent.addView(rootView);
        rootView.setId(R.id.control_view);
        rootView.findViewById(R.id.btnPlay).setOnClickListener(this);
        rootView.findViewById(R.id.btnMute).setOnClickListener(this);
        rootView.findViewById(R.id.btnFullScreen).setOnClickListener(this);

        if(SettingsKt.getFLOATING_VIEW()) {
            rootView.findViewById(R.id.btnFloating).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btnFloating).setOnClickListener(this);
            showFloatControlButton(false);
        } else {
            rootView.findViewById(R.id.btnFloating).setVisibility(View.GONE);
        }
    }

    public void setBuffer(int progress) {
        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setProgress(progress);
        TextView tvBuffer = rootView.findViewById(R.id.tvBuffer);
        // For example, 40 shows "40/100".
        tvBuffer.setText(progress + "/" + "100");
    }

    public void setChannelName(String name) {
        TextView textView = rootView.findViewById(R.id.tvChannelName);
        textView.setText(name);
    }

    /**
     * Returns early if set() has not run. Full screen gives a rounded translucent background with
     * m6 margins on the sides and bottom; otherwise the background is flat black at about half
     * opacity with no margins.
     */
    public void setFullScreen(boolean isFullScreen) {
        if(rootView == null) return;
        LinearLayout controlContainer = rootView.findViewById(R.id.control_container);

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) controlContainer.getLayoutParams();
        if(isFullScreen) {
            controlContainer.setBackground(context.getResources().getDrawable(R.drawable.black_alpha_bkg_corner5));
            int dp = context.getResources().getDimensionPixelOffset(R.dimen.m6);
            rlp.setMargins(dp, 0, dp, dp);
        } else {
            controlContainer.setBackgroundColor(Color.parseColor("#80000000"));
            rlp.setMargins(0, 0, 0, 0);
        }
        controlContainer.setLayoutParams(rlp);
    }

    public void setFullScreenButton(boolean isFullScreen) {
        ImageView btnFullScreen = rootView.findViewById(R.id.btnFullScreen);
        if(isFullScreen) {
            btnFullScreen.setImageResource(R.drawable.ic_fullscreen_exit_white_36dp);
        } else {
            btnFullScreen.setImageResource(R.drawable.ic_fullscreen_white_36dp);
        }
    }

    public void setMuteButton(boolean isMute) {
        ImageView ivMute = rootView.findViewById(R.id.btnMute);
        if(isMute) {
            ivMute.setImageResource(R.drawable.ic_volume_off_white_36dp);
        } else {
            ivMute.setImageResource(R.drawable.ic_volume_up_white_36dp);
        }
    }
    public void setPlayButton(boolean isPlaying) {
        ImageView ivPlay = rootView.findViewById(R.id.btnPlay);
        if(isPlaying) {
            ivPlay.setImageResource(R.drawable.ic_pause_white_36dp);
        } else {
            ivPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
        }
    }

    public void show() {
        if (canShow) rootView.setVisibility(View.VISIBLE);
    }

    /**
     * With the setting off, the button is hidden only if it is currently shown. With the setting
     * on, VIDEO and VOD show it, enabled at full opacity only while playing and at 0.6 otherwise,
     * while RADIO and VR hide it. With no channel data it is shown only while playing, and other
     * types leave it unchanged.
     */
    public void showFloatControlButton(boolean isPlaying) {
        View view = rootView.findViewById(R.id.btnFloating);
        if (!SettingsKt.getFLOATING_VIEW()) {
            if (view == null || !view.isShown()) return;
            view.setVisibility(View.GONE);

            return;
        }
        final ChData chData = PlayService.getChData();
        if (chData != null && chData.itemType != null) {
            switch (chData.itemType) {
                case VIDEO:
                case VOD:
                    view.setVisibility(View.VISIBLE);

                    view.setEnabled(isPlaying);

                    view.setAlpha(isPlaying ? 1f : 0.6f);
                    break;
                case RADIO:
                case VR:
                    view.setVisibility(View.GONE);
                    break;
            }
        } else {
            view.setVisibility(isPlaying ? View.VISIBLE : View.GONE);

            view.setEnabled(isPlaying);

            view.setAlpha(isPlaying ? 1f : 0.6f);
        }
    }
}
