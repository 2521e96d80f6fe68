/*
 * Lays out a screen-sized board of containers for one KMuGroup. It holds a 360 snapshot tile at
 * index 0, four sub video tiles at 1 to 4, and two stacked main views, the 360 container and the
 * regular video container, at the same position. It acts as the VideoContainer2Listener for all of
 * them. A container that reports init done starts its channel. A click on a sub tile loads that
 * channel into the regular main view, and a click on the snapshot tile switches back to the 360
 * view. Fullscreen resizes the current main view and pauses the other tiles except tile 1. init
 * must run before any callback.
 */
package com.drateza.mucore.video2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.drateza.mucore.Cons;
import com.drateza.mucore.R;
import com.sky.twgpub.tools.ScreenTools;
import com.drateza.mucore.VideoContainerInterface;
import com.drateza.mucore.api.KMuGroup;
import com.drateza.mucore.video.baseContainerInterface;
import com.drateza.obj.entity.ChannelEntity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class UiMgr2 extends RelativeLayout implements VideoContainer2Listener {
    final String tag = UiMgr2.class.getSimpleName();

    /**
     * Filled by init with keys 0 to 4 and the two main indexes, and null before that.
     */
    HashMap<Integer, baseContainerInterface> containers;
    public KMuGroup group;
    Intent intent;
    /**
     * Only read, in onInitDone. With no assignment in this class it keeps the default 0.
     */
    private int channelIndex;

    /**
     * The main view that fullscreen toggles act on, set by selectContainer.
     */
    VideoContainerInterface currentContainer;

    /**
     * Normal-size layout params for each kind of main view, captured the first time that kind
     * enters fullscreen and put back when it leaves.
     */
    RelativeLayout.LayoutParams fullscreenParamsVideo;
    RelativeLayout.LayoutParams fullscreenParams360;

    /**
     * Holds x at [0] and y at [1] of the main area. Both are computed in init and reused when
     * restoring from fullscreen and when showing the regular main view.
     */
    int[] containerOffset = new int[2];
    boolean fullscreen;

    public UiMgr2(Context context) {
        super(context);
    }

    /**
     * Makes index the current main view, and the cast requires that container to implement
     * VideoContainerInterface. MAIN_VIDEO_INDEX puts the regular container back at the main-area
     * x. The 360 index moves it to screen width, just past the right edge, so the 360 container
     * underneath shows. Any other index only changes currentContainer.
     */
    private void selectContainer(int index) {
        currentContainer = (VideoContainerInterface) containers.get(index);
        VideoContainer2 mainContainer = (VideoContainer2) containers.get(Cons.MAIN_VIDEO_INDEX);
        if(index == Cons.MAIN_VIDEO_INDEX) {
            mainContainer.setX(containerOffset[0]);
        }
        else if(index == Cons.MAIN_VIDEO_360_INDEX) {
            // move the main video off screen so the 360 view shows
            mainContainer.setX(ScreenTools.getScreenWidth(getContext()));
        }
    }

    /**
     * Returns true when it has just left fullscreen, and false when it was not in fullscreen and
     * did nothing.
     */
    public boolean backFullscreen() {
        if(!fullscreen) return false;
        onFullScreenClicked(false);
        return true;
    }

    public void init(KMuGroup group, Activity activity) {
        this.group = group;
        this.intent = activity.getIntent();

        setBackgroundColor(getResources().getColor(R.color.background));
        int width = ScreenTools.getScreenWidth(getContext()),
                height = ScreenTools.getScreenHeight(getContext());
        // Height of a 9:16 portrait frame at full screen width: a width of 1080 gives 1920.
        int videoHeight = Math.round(width/9f * 16);

        // Splits the leftover height evenly. A screen 2160 high with a video 1920 high gives 120
        // px above and below, and a screen shorter than the video gives 0.
        int toTopMargin = height > videoHeight ? Math.round((height - videoHeight)/2) : 0;

        FrameLayout.LayoutParams wrapLayout = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );

        setLayoutParams(wrapLayout);

        // Black bars cover both margins: one aligned to the bottom, the other at the default top
        // position.
        if(toTopMargin > 0) {
            View topBg = new View(getContext());
            LayoutParams topBgParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toTopMargin);
            topBgParams.addRule(ALIGN_PARENT_BOTTOM);
            topBg.setLayoutParams(topBgParams);
            topBg.setBackgroundColor(Color.BLACK);
            addView(topBg);

            View bottomBg = new View(getContext());
            bottomBg.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toTopMargin));
            bottomBg.setBackgroundColor(Color.BLACK);
            addView(bottomBg);
        }
        containers = new HashMap<>();

        int divider = getResources().getDimensionPixelOffset(R.dimen.videos_divider);
        // Three columns with two dividers between them. With a width of 1080 and a divider of 12,
        // each column is (1080-24)/3 = 352 wide, and its height is 352/9*16 = 625.78, rounded to
        // 626.
        int containnerWidth = Math.round(((width - (2*divider)) / 3f));
        int containerHeight = Math.round(containnerWidth / 9f * 16);

        ImgContainer imgContainer = new ImgContainer(getContext());
        imgContainer.init(0, this, containerHeight, containnerWidth);
        addView(imgContainer);
        imgContainer.setY(toTopMargin);
        // Places the snapshot tile at the top right, at x 1080-352 = 728 in the example.
        imgContainer.setX(width - containnerWidth);
        containers.put(0, imgContainer);

        VideoContainer2 topVideo = new VideoContainer2(getContext());
        topVideo.init(1, this, containerHeight, containnerWidth);
        addView(topVideo);
        // With a tile width of 352 and a margin of 120, Y is -232. X centres the tile: 540-176 =
        // 364.
        topVideo.setY(-containnerWidth + toTopMargin);
        topVideo.setX(width/2 - containnerWidth/2);
        containers.put(1, topVideo);

        VideoContainer2 videoContainer2 = new VideoContainer2(getContext());
        videoContainer2.init(2, this, containerHeight, containnerWidth);
        addView(videoContainer2);
        videoContainer2.setY(-containnerWidth + toTopMargin);
        videoContainer2.setX(0);
        containers.put(2, videoContainer2);

        VideoContainer2 videoContainer3 = new VideoContainer2(getContext());
        videoContainer3.init(3, this, containerHeight, containnerWidth);
        addView(videoContainer3);
        // Sits one tile height plus a divider below tile 2: -232+626+12 = 406.
        videoContainer3.setY(videoContainer2.getY() + containerHeight + divider);
        videoContainer3.setX(0);
        containers.put(3, videoContainer3);

        VideoContainer2 videoContainer4 = new VideoContainer2(getContext());
        videoContainer4.init(4, this, containerHeight, containnerWidth);
        addView(videoContainer4);
        // In the example, 2160-626-352-120 = 1062.
        videoContainer4.setY(height - containerHeight - containnerWidth - toTopMargin);
        videoContainer4.setX(0);
        containers.put(4, videoContainer4);

        // The main area spans two columns and a divider, 716 wide in the example. Its height is
        // 2160-626-12-240 = 1282.
        int mainVideoWidth = containnerWidth*2 + divider;
        int mainVideoHeight = height - containerHeight - divider - toTopMargin*2;

        // The main area starts one column plus a divider from the left, at 364, and below a tile
        // row plus the margin, at 626+12+120 = 758.
        containerOffset[1] = containerHeight + divider + toTopMargin;
        containerOffset[0] = containnerWidth + divider;

        // Added before the regular main container, so it is drawn beneath it at the same spot.
        Video360Container2 video360Container2 = new Video360Container2(getContext());
        video360Container2.init(Cons.MAIN_VIDEO_360_INDEX, this, mainVideoWidth, mainVideoHeight);
        video360Container2.setY(containerOffset[1]);
        video360Container2.setX(containerOffset[0]);
        addView(video360Container2);
        containers.put(Cons.MAIN_VIDEO_360_INDEX, video360Container2);

        VideoContainer2 mainContainer = new VideoContainer2(getContext());
        mainContainer.init(Cons.MAIN_VIDEO_INDEX, this, mainVideoWidth, mainVideoHeight);
        addView(mainContainer);
        mainContainer.setY(containerOffset[1]);
        mainContainer.setX(containerOffset[0]);
        containers.put(Cons.MAIN_VIDEO_INDEX, mainContainer);

        // The board starts with the 360 view showing.
        selectContainer(Cons.MAIN_VIDEO_360_INDEX);
    }

    @Override
    public void onFullScreenClicked(boolean fullscreen) {
        this.fullscreen = fullscreen;
        RelativeLayout currentVideoContainer = (RelativeLayout) currentContainer;
        RelativeLayout.LayoutParams layoutParams = null;
        if(currentContainer instanceof Video360Container2) {
            if(fullscreenParams360 == null && fullscreen) {
                fullscreenParams360 = (RelativeLayout.LayoutParams) currentVideoContainer.getLayoutParams();
            }
            layoutParams = fullscreenParams360;
        } else if(currentContainer instanceof VideoContainer2) {
            if(fullscreenParamsVideo == null && fullscreen) {
                fullscreenParamsVideo = (RelativeLayout.LayoutParams) currentVideoContainer.getLayoutParams();
            }
            layoutParams = fullscreenParamsVideo;
        }

        if(fullscreen) {
            currentVideoContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            currentVideoContainer.setY(0);
            currentVideoContainer.setX(0);
        }
        else {
            currentVideoContainer.setLayoutParams(layoutParams);
            currentVideoContainer.setY(containerOffset[1]);
            currentVideoContainer.setX(containerOffset[0]);
        }

       // Tells the main container its new state after its layout has changed.
       currentContainer.onFullscreenButtonClicked(fullscreen);


        // Every container except the two main views and tile 1 pauses while fullscreen and resumes
        // afterwards.
        for(baseContainerInterface container : containers.values()) {
            if(container.getIndex() == Cons.MAIN_VIDEO_360_INDEX || container.getIndex() == Cons.MAIN_VIDEO_INDEX)
                continue;

            if(container.getIndex() == 1) continue;

            if(fullscreen) container.stopPlay();
            else container.resumePlay();
        }
    }

    Timer positionTimer;
    /**
     * Runs on the constructing thread's looper. Each tick copies tile 1's position into
     * currentPosition while tile 1 plays.
     */
    Handler positionHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what == 0) {
                VideoContainer2 videoContainer2 = (VideoContainer2) containers.get(1);
                if(videoContainer2.isPlaying()) {
                    currentPosition = videoContainer2.getPlayer().getCurrentPosition();
                }
            }
        }
    };
    /**
     * Static, so it is shared across instances. onInitDone uses it as the start position.
     */
    public static int currentPosition;
    @Override
    public void onInitDone(int index) {
        if(index == Cons.MAIN_VIDEO_360_INDEX) {
            Video360Container2 video360Container2 = (Video360Container2) containers.get(index);
            video360Container2.play(group.getChannels().get(this.channelIndex), intent, currentPosition);
        } else if(index != Cons.MAIN_VIDEO_INDEX) {

            if (index >= group.getChannels().size()) return;

            VideoContainer2 videoContainer2 = (VideoContainer2) containers.get(index);
            videoContainer2.play(group.getChannels().get(index), intent, currentPosition);
        }
    }

    @Override
    public void onViewClick(int index) {
        if(index == Cons.MAIN_VIDEO_360_INDEX
                || index == Cons.MAIN_VIDEO_INDEX) {
            // clicks on the main containers are ignored
        } else if(index == 0) {
            selectContainer(Cons.MAIN_VIDEO_360_INDEX);
        } else {

            if (index >= group.getChannels().size()) return;

            selectContainer(Cons.MAIN_VIDEO_INDEX);
            ChannelEntity.Channel channel = group.getChannels().get(index);
            VideoContainer2 videoContainer2 = (VideoContainer2) containers.get(Cons.MAIN_VIDEO_INDEX);
            videoContainer2.play(channel, intent, 0);
        }
    }

    @Override
    public void startPlayerPositionTimer(int index) {
        if(this.positionTimer != null) this.positionTimer.cancel();
        positionTimer = new Timer();
        positionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                positionHandler.sendEmptyMessage(0);
            }
        }, 1000, 1000);
    }

    @Override
    public void take360View() {
        Video360Container2 video360Container2 = (Video360Container2) containers.get(Cons.MAIN_VIDEO_360_INDEX);
        if(!video360Container2.monoscopicView.requestBitmap()) {
            video360Container2.play();
        }
    }

    @Override
    public void onGet360Bitmap(Bitmap bitmap) {
        ((ImgContainer) containers.get(0)).setBitmap(bitmap);
    }

    /**
     * Stops the position timer, then stops and releases each container. Before init the null map
     * makes it return after cancelling the timer.
     */
    public void stopAll() {
        if(positionTimer != null ) positionTimer.cancel();
        if(containers == null) return;
        for(baseContainerInterface container : containers.values()) {
            container.stopPlay();
            container.release();
        }
    }
}
