/*
 * Play/pause button for the floating panel.
 */
package com.teldevia.android;

import android.view.View;

import teldevia.com.play_module.PlayService;

class FloatVideoView$4 implements View.OnClickListener {

	FloatVideoView owner;

	@Override
	public void onClick(View v) {
		// Inverts the playing state: if stopped, it shows pause and plays with tag plus
		// btnPlay; if playing, it shows play and stops.
		boolean pause = PlayService.isPlaying();
		pause = !pause;
		owner.playPauseImage.setImageResource(pause ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp);
		if (pause) {
			KCmdKt.playChannel(owner.tag + " btnPlay");
		} else {
			KCmdKt.stopChannel();
		}

	}

}
