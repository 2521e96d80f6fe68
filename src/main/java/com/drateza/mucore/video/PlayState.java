/*
 * Names five playback states: idle, ended, error, ready, buffering.
 */
package com.drateza.mucore.video;

public enum PlayState {
	IDLE,
	END,
	ERROR,
	READY,
	BUFFERING,
}
