/*
 * Single-method callback that receives a MediaPlayer, named for the moment before playback.
 */
package com.drateza.mucore.vr360;

import android.media.MediaPlayer;

public interface MediaLoaderListener {
    public void playerBeforePlay(MediaPlayer player);
}
