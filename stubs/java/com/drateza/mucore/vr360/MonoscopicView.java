/*
 * Stand-in for the 360° video view. The original draws the stream onto a sphere with OpenGL and
 * turns it with the device's motion sensors; that renderer is not rebuilt here. This view plays
 * the stream flat on a TextureView through its own MediaPlayer, hands the prepared player to the
 * VideoUiView bar, lets the MediaLoaderListener adjust the player just before it starts, and
 * answers requestBitmap with the current frame through VideoContainer2Listener.onGet360Bitmap.
 */
package com.drateza.mucore.vr360;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import com.drateza.mucore.video2.VideoContainer2Listener;

import java.io.IOException;

public class MonoscopicView extends TextureView implements TextureView.SurfaceTextureListener {
    private final VideoContainer2Listener listener;
    private VideoUiView uiView;
    private MediaLoaderListener loaderListener;
    private MediaPlayer player;
    private boolean prepared;
    private Surface surface;

    public MonoscopicView(Context context, VideoContainer2Listener listener) {
        super(context);
        this.listener = listener;
        setSurfaceTextureListener(this);
    }

    public void initialize(VideoUiView uiView, MediaLoaderListener loaderListener) {
        this.uiView = uiView;
        this.loaderListener = loaderListener;
    }

    /**
     * Plays url from the start, replacing any stream loaded before. The intent carried a 360
     * renderer's stereo options, which a flat view has no use for.
     */
    public void loadMedia(Intent intent, String url) {
        destroy();
        player = new MediaPlayer();
        if (surface != null) player.setSurface(surface);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                loaderListener.playerBeforePlay(mp);
                mp.start();
                uiView.setMediaPlayer(mp);
            }
        });
        try {
            player.setDataSource(getContext(), Uri.parse(url));
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void onResume() {
        if (player != null && prepared && !player.isPlaying()) player.start();
    }

    public void onPause() {
        if (player != null && prepared && player.isPlaying()) player.pause();
    }

    public void destroy() {
        if (player == null) return;
        if (uiView != null) uiView.setMediaPlayer(null);
        player.release();
        player = null;
        prepared = false;
    }

    /**
     * False when no player exists, so the caller loads the stream again. Otherwise the frame on
     * screen, if the texture has one yet, goes to the listener.
     */
    public boolean requestBitmap() {
        if (player == null) return false;
        Bitmap bitmap = getBitmap();
        if (bitmap != null) listener.onGet360Bitmap(bitmap);
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // the flat picture is scaled by the TextureView itself
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) player.setSurface(null);
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // frames are read on request (requestBitmap)
    }
}
