/*
 * Shows a 360° video in a fixed-size container. A MonoscopicView fills the container and handles
 * loading and playback, and an inflated VideoUiView controller bar is turned upright inside a
 * narrow strip along the left edge. Clicks on the container and on its fullscreen button go to
 * VideoContainer2Listener, tagged with this container's index. Whoever owns the container then
 * calls onFullscreenButtonClicked, which updates the fullscreen icon and the bar's length. Call
 * init first, because it creates monoscopicView, and almost every other method uses that view.
 */
package com.drateza.mucore.video2;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drateza.mucore.R;
import com.sky.twgpub.tools.ScreenTools;
import com.drateza.mucore.VideoContainerInterface;
import com.drateza.mucore.baseContainer;
import com.drateza.mucore.video.MVideo;
import com.drateza.mucore.vr360.MediaLoaderListener;
import com.drateza.mucore.vr360.MonoscopicView;
import com.drateza.mucore.vr360.VideoUiView;
import com.drateza.obj.entity.ChannelEntity;

public class Video360Container2 extends baseContainer implements VideoContainerInterface, MediaLoaderListener {

    /**
     * Position of this container among its siblings. It is passed to every listener callback so
     * the owner knows which view raised it.
     */
    int index2;
    MonoscopicView monoscopicView;
    VideoContainer2Listener listener;
    /**
     * Size of the controller bar outside fullscreen, kept so that leaving fullscreen can restore
     * it. Its width is the container height h because the bar is laid out lying down and then
     * rotated upright.
     */
    LinearLayout.LayoutParams normalLayoutParams;

    /**
     * Intent and channel from the last play(channel, intent, seekTo) call. play() needs both of
     * them stored before it can start playback again.
     */
    Intent intent;
    boolean fullscreen;
    ChannelEntity.Channel channel;

    public Video360Container2(Context context) {
        super(context);
    }

    @Override
    public ChannelEntity.Channel getChannel() {
        return channel;
    }

    @Override
    public long getCurrentPosition() {
        // A paused, stopped or not-yet-created player reports 0, not its last position.
        MediaPlayer player = monoscopicView.getPlayer();
        if (player != null && player.isPlaying()) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getIndex() {
        return index2;
    }

    public void init(int index, VideoContainer2Listener listener, int w, int h) {
        setClipChildren(false);
        this.index2 = index;
        this.listener = listener;

        setLayoutParams(new RelativeLayout.LayoutParams(w, h));

        monoscopicView = new MonoscopicView(getContext(), listener);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        monoscopicView.setLayoutParams(p);
        addView(monoscopicView);


        LayoutInflater inflater = LayoutInflater.from(getContext());
        VideoUiView vui = (VideoUiView)inflater.inflate(R.layout.video360_ui, this, false);
        vui.setId(R.id.controller_360);

        LinearLayout ly_controller = new LinearLayout(getContext());
        ly_controller.setId(R.id.controller_layout);

        int dh = getResources().getDimensionPixelOffset(R.dimen.controller_bar_height);
        // The strip is dh wide and full height, exactly the space the rotated controller bar takes
        // up.
        ly_controller.setLayoutParams(new RelativeLayout.LayoutParams(dh, ViewGroup.LayoutParams.MATCH_PARENT));
        ly_controller.setClipChildren(false);

        addView(ly_controller);

        normalLayoutParams = new LinearLayout.LayoutParams(h, dh);
        vui.setLayoutParams(normalLayoutParams);
        ly_controller.addView(vui);

        // The bar is laid out h wide and dh tall. Turning it 90° clockwise about its bottom-left
        // corner moves it to x 0..dh, y dh..dh+h. Shifting it up by dh then puts it at y 0..h: a
        // vertical bar as tall as the container.
        vui.setPivotX(0.0f);
        vui.setPivotY(dh);
        vui.setRotation(90.0f);
        vui.setY(-dh);

        monoscopicView.initialize(vui, this);

        setOnClickListener(this);
        // onInitDone is posted to the view's queue rather than called directly, so it runs only
        // after init has returned.
        monoscopicView.post(new Runnable()
        {
            public void run()
            {
                listener.onInitDone(index2);
            }
        });

        addFullscreenButton(this).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Only the fullscreen button flips the local flag. Every click, including that one, is
        // also reported as a view click with this index.
        if (v.getId() == R.id.fullscreen) {
            this.fullscreen = !fullscreen;
            this.listener.onFullScreenClicked(fullscreen);
        }
        this.listener.onViewClick(index2);
    }

    @Override
    public void play() {
        MediaPlayer player = monoscopicView.getPlayer();
        if (player != null && player.isPlaying()) {
            return;
        }

        // Playback restarts only when no player exists yet and an earlier play call has stored
        // both a channel and an intent. An existing player that is paused is left alone.
        if (player == null && channel != null && intent != null) {
            play(channel, intent, 0);
        }
    }

    @Override
    public void playerBeforePlay(MediaPlayer player) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

            }
        });
    }


    @Override
    public void release() {

        monoscopicView.destroy();
    }

    @Override
    public void seekTo(long position) {

    }

    @Override
    public void onFullscreenButtonClicked(boolean fullscreen) {
        // The caller supplies the new state, and it overrides the flag that onClick toggled.
        this.fullscreen = fullscreen;
        // update button ui
        ImageView view = (ImageView)findViewById(R.id.fullscreen);
        view.setImageResource(fullscreen ? R.drawable.exo_controls_fullscreen_exit : R.drawable.ic_fullscreen_white);

        VideoUiView uiView = (VideoUiView)findViewById(R.id.controller_360);

        // update layout params
        if (this.fullscreen) {
            // Once rotated, the bar's layout width becomes its height on screen. To span the
            // screen height in fullscreen, the width is set to that height.
            uiView.setLayoutParams(new LinearLayout.LayoutParams(ScreenTools.getScreenHeight(getContext()), normalLayoutParams.height));
        } else {
            uiView.setLayoutParams(normalLayoutParams);
        }
    }

    @Override
    public void stopPlay() {
        // Lets stopPlay be called before init has created the view.
        if (monoscopicView == null) {
            return;
        }

        monoscopicView.onPause();
    }

    @Override
    public void play(final ChannelEntity.Channel channel, Intent intent, long seekTo) {

        this.intent = intent;
        String url = channel.url;
        String url2 = channel.url2;

        {
            // the 360 view plays the channel's url, or url2 when url is empty
            if (TextUtils.isEmpty(url)) url = url2;

        }

        // The channel is stored before loading so that getChannel and play() can see it.
        this.channel = channel;
        monoscopicView.loadMedia(intent, url);
        monoscopicView.onResume();

    }

    @Override
    public void continuePlay() {
        // This and the overrides below only call the interface's default implementations.
        VideoContainerInterface.super.continuePlay();
    }

    @Override
    public MVideo getVideoView() {
        return VideoContainerInterface.super.getVideoView();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void play(ChannelEntity.Channel channel, boolean hasMultipleSound, long seekTo) {
        VideoContainerInterface.super.play(channel, hasMultipleSound, seekTo);
    }

    @Override
    public void resumePlay() {
        VideoContainerInterface.super.resumePlay();
    }

    @Override
    public void syncSub() {
        VideoContainerInterface.super.syncSub();
    }

    @Override
    public void updatePositionTx() {
        VideoContainerInterface.super.updatePositionTx();
    }


}
