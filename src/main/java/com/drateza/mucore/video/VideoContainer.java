/*
 * Wraps one MVideo player in a container view and lays over it a translucent bar with a state dot,
 * a camera name and a playback position, plus a fullscreen button on the main index. init must run
 * first, because it creates the video and every overlay view, and onClick, onReadyPlay and
 * onPlayStateChange read video.index without a null check. MVideo reports readiness, seeks and
 * state changes back through MVideoListener. The container passes clicks, readiness, seeks and
 * fullscreen toggles on to its VideoContainerListener. syncSub pulls a sub video back to
 * MuVideoActivity.videoPosition when it drifts 5000 ms or more.
 */
package com.drateza.mucore.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateza.mucore.Cons;
import com.drateza.mucore.InfoDialog;
import com.drateza.mucore.R;
import com.drateza.mucore.VideoContainerInterface;
import com.drateza.mucore.baseContainer;
import com.drateza.mucore.log;
import com.drateza.obj.entity.ChannelEntity;

public class VideoContainer extends baseContainer implements MVideoListener, VideoContainerInterface {

    /**
     * init appends the index, so container 3 logs under "VideoContainer3".
     */
    String tag = "VideoContainer";

    public MVideo video;

    public ChannelEntity.Channel channel;

    /**
     * Toggled only by switchScreen and false until its first call.
     */
    boolean fullscreen;
    /**
     * Layout params that were in force before the first fullscreen switch, captured once and
     * restored when leaving fullscreen.
     */
    RelativeLayout.LayoutParams fullscreenLayoutParams;
    private VideoContainerListener listener;

    public VideoContainer(Context context) {
        super(context);
    }

    public VideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds child views in drawing order: the video filling the container, then the focus and
     * background views, then a bar at the top left. Sub indexes get a no-video view, a dot and a
     * camera name. Every index gets a position text. Only the main index gets a right-aligned
     * fullscreen button.
     */
    public void init(int i, VideoContainerListener listener) {
        this.listener = listener;

        // Must run before any logging so the messages carry the index.
        tag += i;

        video = new MVideo(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        );
        video.setLayoutParams(params);
        video.setName(i);
        // Registering this container is what routes MVideo's ready, seek and state callbacks into
        // the overrides below.
        video.setMVideoListener(this);
        addView(video);

        if(!Cons.isMainIndex(video.index)) addFocusView();
        addBackgroundView();

        int padding = getResources().getDimensionPixelOffset(R.dimen.m4);

        LinearLayout bgUI = new LinearLayout(getContext());
        bgUI.setOrientation(LinearLayout.HORIZONTAL);
        bgUI.setBackgroundColor(Color.parseColor("#80000000"));
        bgUI.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        bgUI.setLayoutParams(params1);
        addView(bgUI);

        if(i != Cons.MAIN_VIDEO_INDEX) {
            showNoVideoView(this);
            addDotView(bgUI, null);

            TextView camName = new TextView(getContext());
            // play looks this view up by id to show the channel name, so main containers, which
            // lack it, skip that step.
            camName.setId(R.id.cam_name);
            camName.setTextColor(Color.GREEN);
            LinearLayout.LayoutParams camNameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            camNameParams.setMargins(padding, 0, 0, 0);
            camName.setLayoutParams(camNameParams);
            bgUI.addView(camName);
        }

        TextView position = new TextView(getContext());
        // updatePositionTx finds this view by id on each refresh.
        position.setId(R.id.position);
        position.setTextColor(Color.parseColor("#888888"));
        LinearLayout.LayoutParams positionParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        positionParams.setMargins(padding, 0, 0, 0);
        position.setLayoutParams(positionParams);
        bgUI.addView(position);

        if(video.index == Cons.MAIN_VIDEO_INDEX) {
            int iconSize = getResources().getDimensionPixelOffset(R.dimen.ic_size);
            LinearLayout fullcreen = new LinearLayout(getContext());
            fullcreen.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            fullcreen.setLayoutParams(lp);
            addView(fullcreen);
            ImageView fullscreenButton = addFullscreenButton(fullcreen);
            // onClick toggles fullscreen when the clicked view has the id R.id.fullscreen.
            fullscreenButton.setOnClickListener(this);
        }

    }

    @Override
    public ChannelEntity.Channel getChannel() {
        return channel;
    }

    @Override
    public int getIndex() {
        // Returns 0 while init has not yet created the video.
        return video == null ? 0 : video.index;
    }

    @Override
    public void play(ChannelEntity.Channel channel, boolean start, long position) {
        if (channel == null) {
            showNoVideoView(this);
            return;
        }

        this.channel = channel;
        String who = "";
        // who stays empty when video is null, so tx_who then shows "[]".
        if(video != null) who = video.play(channel, start);

        String name = channel.name;
        // Keeps only the part after the first dash, so "A-B-C" shows as "[B]" and "A-" as "[]".
        if(name.contains("-")) name = name.split("-", -1)[1];
        TextView view = findViewById(R.id.cam_name);
        if(view != null) view.setText("[" + name + "]");

        // Either view may be absent, and cam_name exists only on sub indexes, so each lookup is
        // null-checked.
        view = findViewById(R.id.tx_who);
        if(view != null) view.setText( "[" + who + "]");
    }

    @Override
    public void continuePlay() {
        if(channel == null) return;
        // Replays the stored channel with start set to true and does nothing until play has
        // received a non-null channel.
        play(channel, true, MuVideoActivity.videoPosition);
    }

    @Override
    public void stopPlay() {
        if(video != null) video.stopPlay();
    }

    @Override
    public void release() {
        if(video != null) video.release();
    }

    @Override
    public void play() {
        if(video != null) video.play();
    }

    @Override
    public boolean isFullscreen() {
        return fullscreen;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.ic_info) new InfoDialog(getContext(), true);
        else if(view.getId() == R.id.fullscreen) switchScreen();
        else if(view.getId() == R.id.video_record) listener.onRecordButtonClicked();

        if(channel == null) return;
        log.d(tag, "dexter on sub video click " + video.index);
        listener.onVideoClicked(video.index, true);
    }
    public void switchScreen() {
        fullscreen = !fullscreen;
        // The normal params are captured only on the first call, so a later change to the normal
        // layout is not picked up.
        if(fullscreenLayoutParams == null) fullscreenLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if(fullscreen) setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        else setLayoutParams(fullscreenLayoutParams);
        ((ImageView)findViewById(R.id.fullscreen)).setImageResource(fullscreen ?
                R.drawable.ic_fullscreen_exit_white : R.drawable.ic_fullscreen_white);
        listener.onFullScreenClicked(fullscreen);
        // Keeps the enlarged container drawn above its sibling containers.
        bringToFront();
        if(video != null) video.playOnFullscreen(fullscreen);
        // On leaving fullscreen, the channel MVideo holds is replayed with start false.
        if(!fullscreen) video.play(video.channel, false);
    }

    @Override
    public void seekTo(long position) {
        if(video == null) return;
        if(video.getPlayer() == null) return;
        if(!video.getPlayer().getPlayWhenReady()) return;
        video.seekTo(position);
    }

    @Override
    public void syncSub() {
        if(video == null) return;
        if(video.player == null) return;
        if(!video.player.getPlayWhenReady()) return;
        long subPosition = video.player.getCurrentPosition();
        long mainPosition = MuVideoActivity.videoPosition;
        long d = mainPosition - subPosition;
        if(d < 0) d *= -1;
        if(d < 5000) return;
        seekTo(mainPosition);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 when no player exists yet.
        if(video != null && video.player != null){
            return video.player.getCurrentPosition();
        }else return 0;
    }

    @Override
    public void onReadyPlay() {
        removeNoVideoView();
        if(backgroundView != null) backgroundView.setOnClickListener(this);
        listener.onReadyPlay(video.index);
    }

    @Override
    public void onSeekProcessed() {
        listener.onSeekProcessed();
    }

    @Override
    public void updatePositionTx() {
        TextView positionView = findViewById(R.id.position);
        if(positionView == null) return;
        if(!positionView.isShown()) return ;
        String txt = video.index == Cons.MAIN_VIDEO_INDEX ? "" : "--";
        if(video != null && video.player != null) {
            try {
                txt += String.valueOf(video.player.getCurrentPosition());
            } catch (Exception e) {}
        }
        positionView.setText(txt);
    }

    @Override
    public void onPlayStateChange(PlayState state) {
        log.w(tag, "onPlayStateChange: (index: "+video.index+") " + state.name());
        switch (state) {
            case BUFFERING:
                setDotType(Dot.YELLOW);
                break;
            case END:
                setDotType(Dot.WHITE);
                break;
            case ERROR:
                setDotType(Dot.RED);
                break;
            case IDLE:
                setDotType(Dot.PURPLE);
                break;
            case READY:
                setDotType(Dot.GREEN);
                break;
        }
    }

    @Override
    public MVideo getVideoView() {
        return video;
    }
}
