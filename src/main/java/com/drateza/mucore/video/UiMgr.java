/*
 * Builds and tracks the activity's video containers. set stores the layout and listener, creates
 * the map and lays out five small containers around one main container in a RelativeLayout, keyed
 * by index so callers reach them through get. playingCard records which sub container's channel is
 * in the main view and resumes the previous one; setFocus marks one sub container as focused.
 */
package com.drateza.mucore.video;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.drateza.mucore.Cons;
import com.drateza.mucore.R;
import com.sky.twgpub.tools.ScreenTools;
import com.drateza.mucore.VideoContainerInterface;

import java.util.HashMap;

public class UiMgr {

	/**
	 * Null until set runs; holds keys 0 to 4 plus Cons.MAIN_VIDEO_INDEX.
	 */
	public HashMap<Integer, VideoContainerInterface> videoMap;
	public RelativeLayout main;
	VideoContainerListener listener;
	Context context;
	/**
	 * Sub index whose channel was last moved into main; starts at 0.
	 */
	int playingIndex; // 在非主畫面時

	public UiMgr(Context context) {
		this.context = context;
	}

	private void createContainers() {
		int divider = context.getResources()
			.getDimensionPixelOffset(R.dimen.videos_divider);

		int windowH = ScreenTools.getScreenHeight(context);
		windowH -= divider * 2;
		// Screen height minus two dividers, split into three rows: 1080 with an 8 px divider gives
		// 1064 / 3 = 354.67, rounded to 355.
		int videoH = Math.round(windowH / 3F);

		VideoContainer video0 = new VideoContainer(context);
		video0.setBackgroundColor(Color.BLACK);
		video0.setHeight(videoH);
		video0.setId(R.id.video0);
		// Containers 0, 1 and 2 stack down the left column, with a divider below each of the first
		// two.
		video0.setMargin(0, 0, 0, divider);
		video0.init(0, listener);
		main.addView(video0);
		videoMap.put(0, video0);

		VideoContainer video1 = new VideoContainer(context);
		video1.setBackgroundColor(Color.BLACK);
		video1.setHeight(videoH);
		video1.setId(R.id.video1);
		video1.setMargin(0, 0, 0, divider);
		video1.below(video0);
		video1.init(1, listener);
		main.addView(video1);
		videoMap.put(1, video1);

		VideoContainer video2 = new VideoContainer(context);
		video2.setBackgroundColor(Color.BLACK);
		video2.setHeight(videoH);
		video2.setId(R.id.video2);
		video2.below(video1);
		video2.init(2, listener);
		main.addView(video2);
		videoMap.put(2, video2);

		VideoContainer video3 = new VideoContainer(context);
		video3.setHeight(videoH);
		video3.setBackgroundColor(Color.BLACK);
		video3.setId(R.id.video3);
		video3.setMargin(divider, 0, 0, 0);
		// Container 3 sits on the bottom row right of container 2, and container 4 shares that top
		// edge.
		video3.alignTop(video2);
		video3.toRight(video2);
		video3.init(3, listener);
		main.addView(video3);
		videoMap.put(3, video3);

		VideoContainer video4 = new VideoContainer(context);
		video4.setHeight(videoH);
		video4.setBackgroundColor(Color.BLACK);
		video4.setId(R.id.video4);
		video4.setMargin(divider, 0, 0, 0);
		video4.alignTop(video3);
		video4.init(4, listener);
		main.addView(video4);
		videoMap.put(4, video4);

		VideoContainer videoMain = new VideoContainer(context);
		// Two rows plus the divider between them, so 355 and 8 give 718, matching containers 0 and
		// 1 together.
		videoMain.setHeight(videoH * 2 + divider);
		videoMain.setBackgroundColor(Color.BLACK);
		videoMain.setId(R.id.videoMain);
		videoMain.setMargin(divider, 0, 0, divider);
		videoMain.toRight(video0);
		videoMain.above(video3);
		videoMain.init(Cons.MAIN_VIDEO_INDEX, listener);
		main.addView(videoMain);
		videoMap.put(Cons.MAIN_VIDEO_INDEX, videoMain);

		// Container 4 is right-aligned with main only here, once main exists.
		video4.alignRight(videoMain);
	}

	public VideoContainerInterface get(int index) {
		return videoMap.get(index);
	}

	public void playingCard(int index) {
		baseContainerInterface container = videoMap.get(index);
		// The clicked container is stopped and released even when it is already the playing index.
		container.stopPlay();
		container.release();

		if (playingIndex == index)
			return;
		VideoContainerInterface lastContainer = videoMap.get(playingIndex);
		// The first click on any other sub container resumes container 0, since playingIndex
		// starts at 0.
		lastContainer.continuePlay();
		lastContainer.hidePlayingCard();
		playingIndex = index;
	}

	// called in onCreate
	public void set(RelativeLayout relativeLayout,
			VideoContainerListener listener) {
		main = relativeLayout;
		this.listener = listener;
		// Must run before get, playingCard or setFocus, which all read the map.
		videoMap = new HashMap<>();
		createContainers();
	}

	public void setFocus(int index) {
		for (int i : videoMap.keySet()) {
			if (Cons.isMainIndex(i))
				continue;
			VideoContainerInterface container = videoMap.get(i);
			if (container instanceof VideoContainer)
				((VideoContainer) container).focusSub(i == index);
		}
	}
}
