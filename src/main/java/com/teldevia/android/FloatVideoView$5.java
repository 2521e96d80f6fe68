/*
 * Touch listener that turns vertical drags into volume steps on the music stream and pauses the
 * hide countdown while a finger is down.
 */
package com.teldevia.android;

import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

class FloatVideoView$5 implements View.OnTouchListener {

	FloatVideoView owner;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {

			case MotionEvent.ACTION_MOVE:
				float y = event.getY();

				// One step is taken per move of more than 30 px from the last step point, and
				// moving up raises the volume. After a down at y 200, a move to 160 raises and
				// resets the reference to 160, and a later move to 175 does nothing.
				if (owner.lastTouchY - y > 30 || y - owner.lastTouchY > 30) {
					boolean vol_up = y < owner.lastTouchY;
					owner.lastTouchY = y;
					AudioManager audio = (AudioManager) owner.getContext().getSystemService(Context.AUDIO_SERVICE);
					float max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, vol_up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
					int ivol = (int) Math.round(audio.getStreamVolume(AudioManager.STREAM_MUSIC) / max * 100f);
				}
				return true;

			case MotionEvent.ACTION_DOWN:
				// Pausing makes MTask hold its countdown at 3000 until ACTION_UP clears the flag.
				if (owner.task != null) {
					owner.task.paused = true;
				}
				owner.lastTouchY = event.getY();
				AudioManager audio = (AudioManager) owner.getContext().getSystemService(Context.AUDIO_SERVICE);
				float max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
				return true;

			case MotionEvent.ACTION_POINTER_DOWN:
				return false;

			case MotionEvent.ACTION_UP:

				if (owner.task != null) {
					owner.task.paused = false;
				}
				return true;


		}
		return false;

	}

}
