/*
 * Shows a KMuGroup's channels in a grid of video containers built by UiMgr, with one main
 * container that plays whichever channel was last clicked. onCreate reads the group from the
 * intent and builds the layout, onResume starts up to five channels, and onPause stops and
 * releases them unless screen recording is underway. Once the main video reports ready, a
 * one-second Timer posts messages to the handler, which tracks the main playback position in the
 * static videoPosition, refreshes every container's position text and resumes sub videos after
 * fullscreen ends. Recording asks for storage and audio permissions, confirms in a dialog, then
 * creates or drives a VideoRecorder2.
 */
package com.drateza.mucore.video;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayer;
import com.drateza.mucore.Cons;
import com.drateza.mucore.ExitDialog;
import com.drateza.mucore.MTool;
import com.drateza.mucore.R;
import com.drateza.mucore.VideoContainerInterface;
import com.drateza.mucore.api.KMuGroup;
import com.drateza.mucore.log;
import com.drateza.mucore.mu_baseActivity;
import com.drateza.mucore.video_recorder.FileMgr;
import com.drateza.mucore.video_recorder.VideoRecordListener;
import com.drateza.mucore.video_recorder.VideoRecorder2;
import com.drateza.obj.entity.ChannelEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MuVideoActivity extends mu_baseActivity
	implements VideoContainerListener {

	final String tag = MuVideoActivity.class.getSimpleName();
	/**
	 * Last clicked index other than the two main indices; static, so it survives recreate, and
	 * onReadyPlay replays the click when that container becomes ready.
	 */
	public static int clickIndex;

	ExitDialog exitDialog;
	/**
	 * Furthest position read from the main player while ready; set again from the main container
	 * on each click and used by onSeekProcessed to seek sub containers.
	 */
	public static long videoPosition;
	public static boolean isRunning;
	public static KMuGroup group;
	UiMgr uiMgr;
	Timer timer;
	/**
	 * Container index that message 2 stops and advances; reset to 0 whenever a new timer starts.
	 */
	int cycleIndex;
	/**
	 * Counts timer ticks: ticks one to four post message 0, the fifth posts 3 and resets, so 3
	 * arrives every five seconds.
	 */
	long tickCount;
	VideoRecorder2 recorder;
	/**
	 * Set when the user confirms starting a recording so onPause leaves players and timer running;
	 * onResume clears it.
	 */
	boolean recordingInProgress;
	/**
	 * -1 means nothing pending; any value of 0 or more makes the next timer tick post message 99
	 * once. It is written on the UI thread and read on the timer thread.
	 */
	int pendingRestart = -1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is handed to the recorder, whatever its requestCode.
		recorder.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		VideoContainer main =
			(VideoContainer) uiMgr.get(Cons.MAIN_VIDEO_INDEX);
		// Back first leaves fullscreen and restores the focus highlight; only outside fullscreen
		// does it toggle the exit dialog, so a second back while the dialog shows just dismisses
		// it.
		if (main.fullscreen) {
			main.switchScreen();
			uiMgr.setFocus(cycleIndex);
		} else {
			if (exitDialog != null && exitDialog.isShowing())
				exitDialog.dismiss();
			else {
				exitDialog = new ExitDialog(this) {
					@Override
					public void toExit() {
						MuVideoActivity.this.finish();
					}
				};
				exitDialog.show();
			}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reset so a position from an earlier session is not carried into this one.
		videoPosition = 0;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video);
		RelativeLayout relativeLayout = findViewById(R.id.main);

		// May be null if the extra is missing; onResume checks before playing.
		group = (KMuGroup) getIntent().getSerializableExtra("group");

		uiMgr = new UiMgr(this);
		uiMgr.set(relativeLayout, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 大螢幕時將所有 subvideo 停止並移除, 離開大螢幕時再加回來
	@Override
	public void onFullScreenClicked(boolean sw) {
		for (int index : uiMgr.videoMap.keySet()) {
			baseContainerInterface baseContainer = uiMgr.get(index);
			log.i(tag, "onFullScreenClicked "
				+ sw + ", video #" + index);
			// Only sub containers are detached or re-added; main containers are only logged.
			if (!MTool.isSubContainer(index))
				continue;
			if (sw) {
				// Entering fullscreen stops, releases and removes sub views; leaving only re-adds
				// them, and playback resumes on the next timer tick through message 99.
				baseContainer.stopPlay();
				baseContainer.release();
				uiMgr.main.removeView(baseContainer.getView());
			} else
				uiMgr.main.addView(baseContainer.getView());
		}
		if (!sw) pendingRestart = 0;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is stored before recreate so the rebuilt activity reads its group.
		setIntent(intent);
		recreate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While recording, the whole teardown is skipped.
		if (recordingInProgress) return;

		isRunning = false;
		if (timer != null) timer.cancel();
		if (uiMgr.videoMap != null)
			for (baseContainerInterface videoContainer :
				uiMgr.videoMap.values()) {
				videoContainer.stopPlay();
				videoContainer.release();
			}
		if (recorder != null) recorder.destroy();
	}

	// main video ready 後啟動每秒一次的 timer
	@Override
	public void onReadyPlay(final int index) {
		log.i(tag, "dexter on ready play index="
			+ index + ", clickIndex=" + clickIndex);
		// After 500 ms the click is replayed with firstClick true, which bypasses the same-channel
		// check in onVideoClicked.
		if (index == clickIndex)
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onVideoClicked(MuVideoActivity.clickIndex, true);
				}
			}, 500);
		if (index != Cons.MAIN_VIDEO_INDEX)
			return;
		// Only one timer may tick; a new ready event restarts it and resets the counters.
		if (timer != null) timer.cancel();
		timer = new Timer();
		cycleIndex = 0;
		tickCount = 0L;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (++tickCount == 5L) {
					tickCount = 0L;
					handler.sendEmptyMessage(3);
				} else
					handler.sendEmptyMessage(0);  // check update
				if (pendingRestart >= 0) {
					handler.sendEmptyMessage(99);
					pendingRestart = -1;
				}
			}
		}, 1000, 1000);
	}

	// init is called after permission granted
	private void initRecorder() {
		recorder = new VideoRecorder2(this,
			new VideoRecordListener() {
				@Override
				public void onRecordServiceConnected() {
					// Recording starts as soon as the service connects, so the first confirmation
					// needs no second tap.
					recorder.recordButtonClick();
				}

				@Override // noti to show recording icon
				public void onStartScreenRecording() {
					log.i(tag, "dexter onStartScreenRecording");
					((VideoContainer) uiMgr.videoMap.get(Cons.MAIN_VIDEO_INDEX))
						.recordIconAnim(true);
				}

				@Override
				public void onStopScreenRecording() {
					log.i(tag, "dexter onStopScreenRecording");
					((VideoContainer) uiMgr.videoMap.get(Cons.MAIN_VIDEO_INDEX))
						.recordIconAnim(false);
				}
			});
		recorder.startRecordService();
	}

	@Override
	public void onRecordButtonClicked() {
		// If any permission is missing, the request is made and nothing else happens; the
		// permission callback only logs, so the user taps record again.
		if (!requestPermissions(new String[] {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.RECORD_AUDIO}))
			return;

		final boolean recording = recorder != null
			&& recorder.isRecording();

		// A filename is made only when about to start, so the dialog can show the save path.
		if (!recording)
			FileMgr.createNewFilename();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(recording ? "結束錄製?" : "錄製螢幕");
		builder.setMessage(recording ?
			"要結束錄製畫面嗎?" :
			"儲存路徑:\n" + FileMgr.filename);
		builder.setNegativeButton("取消",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					dialog.dismiss();
				}
			});
		builder.setPositiveButton(recording ? "結束錄製" : "開始錄製",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!recording) {
						recordingInProgress = true;
						if (recorder == null)
							initRecorder();
						else
							recorder.recordButtonClick();
					} else
						recorder.recordButtonClick();
				}
			});
		builder.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 8) {
			// Android returns empty arrays when the request is interrupted.
			if (grantResults.length == 0)
				return;
			List<String> validPermissions = new ArrayList();
			for (int i = 0; i < permissions.length; i++)
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					validPermissions.add(permissions[i]);
					log.i(tag, "dexter grant permission: " + permissions[i]);
				}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		recordingInProgress = false;
		isRunning = true;

		// Channels are played into containers 0 to 4 by list position; at most five, even if the
		// group has more.
		if (group != null && group.getChannels() != null)
			for (int index = 0; index < group.getChannels().size()
				&& index < 5; index++) {
				ChannelEntity.Channel channel = group.getChannels().get(index);
				uiMgr.get(index).play(channel, true, 0);
			}
	}

	@Override
	public void onSeekProcessed() {
		for (VideoContainerInterface videoContainer :
			uiMgr.videoMap.values()) {
			if (!MTool.isSubContainer(videoContainer))
				continue;
			// Each seek is caught separately so one failing container does not stop the rest.
			try {
				videoContainer.seekTo(videoPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onVideoClicked(int index, boolean firstClick) {
		log.w(tag, "dexter onVideoClicked: " + index);
		if (index != Cons.MAIN_VIDEO_360_INDEX && index != Cons.MAIN_VIDEO_INDEX)
			clickIndex = index;

		VideoContainerInterface clickedContainer = uiMgr.get(index);
		VideoContainerInterface mainContainer = uiMgr.get(Cons.MAIN_VIDEO_INDEX);
		ChannelEntity.Channel clickedChannel = clickedContainer.getChannel();
		ChannelEntity.Channel mainChannel = mainContainer.getChannel();
		if (clickedChannel == null)
			return;

		//如果是同一個頻道就不處理
		if (!firstClick && mainChannel != null
			&& clickedChannel.index == mainChannel.index)
			return;

		// The main position is captured before the main player is stopped.
		videoPosition = mainContainer.getCurrentPosition();

		// Sub clicks pass through playingCard, which stops the clicked container and resumes the
		// previously moved one.
		if (!Cons.isMainIndex(index))
			uiMgr.playingCard(index);
		uiMgr.setFocus(index);

		// 如果主畫面正在撥放同一個 url，則不處理
		MVideo mainPlayer = mainContainer.getVideoView();
		// A same-url early return still keeps the card and focus changes made above.
		if (mainPlayer != null && mainPlayer.isPlaying() &&
			mainChannel.url.equals(clickedChannel.url))
			return;

		// swap: set current main video, start clicked video
		// 切換前將現在正在撥放的 stop 掉
		mainContainer.stopPlay();
		mainContainer.release();
		if (mainContainer instanceof VideoContainer) {
			mainContainer.play(clickedChannel, false, 0);
		}
	}

	@Override
	public boolean requestPermissions(String[] permissions) {
		int apiLevel = Build.VERSION.SDK_INT;

		// Below API 23, permissions are granted at install, so nothing needs requesting.
		if (apiLevel < 23)
			return true;

		List<String> permissionList = new ArrayList<>();
		for (String permission : permissions)
			if (checkSelfPermission(permission)
				!= PackageManager.PERMISSION_GRANTED)
				permissionList.add(permission);

		if (permissionList.isEmpty())
			return true;

		// Request code 8 is the one onRequestPermissionsResult checks.
		requestPermissions(
			permissionList.toArray(new String[permissionList.size()])
			, 8);

		return false;
	}

	/**
	 * Created in a field initializer, so it is bound to the thread constructing the activity;
	 * timer messages therefore run here on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			// Messages can arrive before set has created the map.
			if (uiMgr.videoMap == null)
				return;
			if (msg.what == 99) { // restart playing all video
				for (int i = 0; i < group.getChannels().size() && i < 5; i++)
					uiMgr.get(i).continuePlay();
				return;
			}
			VideoContainer mainContainer = (VideoContainer) uiMgr.get(Cons.MAIN_VIDEO_INDEX);
			if (mainContainer != null && mainContainer.video != null
				&& mainContainer.video.player != null) {
				if (mainContainer.video.player.getPlaybackState()
					== ExoPlayer.STATE_READY) {
					long position = mainContainer.video.player.getCurrentPosition();
					// Only forward moves are kept: reading 12000 then 11800 leaves videoPosition
					// at 12000.
					if (position > videoPosition)
						videoPosition = position;
				}
				for (VideoContainerInterface videoContainer :
					uiMgr.videoMap.values())
					videoContainer.updatePositionTx();
				// In fullscreen only the position refresh runs; message 0 and 3 reach the switch
				// without matching any case.
				if (mainContainer.fullscreen)
					return;
				switch (msg.what) {
					case 1: // stop subs playing
						// Stops every container except the main one and container 1.
						for (int index : uiMgr.videoMap.keySet())
							if (index != Cons.MAIN_VIDEO_INDEX
								&& index != 1)
								uiMgr.get(index).stopPlay();
						break;
					case 2: // stop & start play in turn
						uiMgr.get(cycleIndex).stopPlay();
						// With three channels, cycleIndex 2 advances to 3, equals the size and
						// wraps to 0.
						if (++cycleIndex
							== group.getChannels().size())
							cycleIndex = 0;
						uiMgr.get(cycleIndex).play();
						break;
				}
			}
		}
	};
}
