/*
 * Broadcast receiver that, on each volume-change broadcast, reads the current music-stream volume
 * and passes it to the subclass's onVolumeChanged.
 */
package com.sky.twgpub.obj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * 音量变化监听
 */

public abstract class VolumeListenerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || context == null)
            return;
        String action = intent.getAction();
        if(action.equals("android.media.VOLUME_CHANGED_ACTION")) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            onVolumeChanged(volume);
        }
    }

    protected abstract void onVolumeChanged(int volume);

    /**
     * Registers for the volume-change action on the given context and returns itself, so the call
     * can be chained; the receiver must later be unregistered with the same context.
     */
    public VolumeListenerReceiver register(Context context) {
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        context.registerReceiver(this, filter);
        return this;
    }
}
