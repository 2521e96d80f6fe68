/*
 * Plays one camera stream with MediaPlayer onto a TextureView. The container at
 * Cons.MAIN_VIDEO_INDEX rotates only its texture, inside a wrapper that can go fullscreen, and it
 * gets a fullscreen button. Every other index rotates the whole container and shows a "[CAM n]"
 * label plus a no-video placeholder. The required order is: init builds the views; once the
 * texture is ready, a Surface is created and listener.onInitDone fires; then play(channel, intent,
 * seekTo) builds a fresh player that draws to that Surface. A coloured dot follows the player's
 * events, and errors trigger a limited number of delayed retries.
 */
package com.drateza.mucore.video2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateza.mucore.Cons;
import com.drateza.mucore.R;
import com.sky.twgpub.tools.ScreenTools;
import com.drateza.mucore.VideoContainerInterface;
import com.drateza.mucore.api.ChannelApi;
import com.drateza.mucore.api.UrlType;
import com.drateza.mucore.baseContainer;
import com.drateza.mucore.video.Dot;
import com.drateza.mucore.video.MVideo;
import com.drateza.obj.entity.ChannelEntity;

import java.io.IOException;

public class VideoContainer2 extends baseContainer implements VideoContainerInterface {
    final String tag = VideoContainer2.class.getSimpleName();

    TextureView textureView;
    VideoContainer2Listener listener;
    int index3;
    Intent intent;
    /**
     * Vertical shift of the rotated texture in the normal layout, equal to minus the container
     * width. It is reapplied when leaving fullscreen.
     */
    int yOffset;
    /**
     * Normal-size params for the main container's wrapper and texture, kept so that leaving
     * fullscreen can restore them.
     */
    RelativeLayout.LayoutParams linearLayoutParams;
    LinearLayout.LayoutParams textureLayoutParams;

    public VideoContainer2(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public VideoContainer2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoContainer2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the main index plays url, and only when url is not empty. Every other case falls back
     * to url2. For example, index 0 with an empty url plays url2, assuming 0 is not the main
     * index.
     */
    private String getUrl() {
        if (this.index3 != Cons.MAIN_VIDEO_INDEX || TextUtils.isEmpty(channel.url)) {
            return this.channel.url2;
        }

        return this.channel.url;
    }

    @Override
    public ChannelEntity.Channel getChannel() {
        return this.channel;
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer == null) {
            return 0;
        }

        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getIndex() {
        return this.index3;
    }

    public MediaPlayer getPlayer() {
        return this.mediaPlayer;
    }

    /**
     * Number of errors counted by the error handler. It retries while the count is below 3 and
     * resets it to 0 when it gives up.
     */
    int errorCount;

    ChannelEntity.Channel channel;

    MediaPlayer mediaPlayer;
    /**
     * Run this once, before play. Playback needs the Surface that is created only after the
     * TextureView built here has a ready texture.
     */
    public void init(int index, VideoContainer2Listener listener, int w, int h) {
        this.index3 = index;
        this.listener = listener;

        setLayoutParams(new RelativeLayout.LayoutParams(w, h));

        textureView = new TextureView(getContext());
        if (this.index3 == Cons.MAIN_VIDEO_INDEX) {
            setClipChildren(false);

            LinearLayout ll = new LinearLayout(getContext());
            ll.setId(R.id.video_linear);
            this.linearLayoutParams = new RelativeLayout.LayoutParams(w, h);
            ll.setLayoutParams(linearLayoutParams);
            ll.setClipChildren(false);


            {
                // The texture is laid out h wide and w tall. Turning it 90° clockwise about its
                // bottom-left corner moves it to x 0..w, y w..w+h. Shifting it by -w then places
                // it at y 0..h, filling the w×h container.
                textureView.setPivotX(0.0f);
                textureView.setPivotY(w);
                textureView.setRotation(90.0f);

                this.textureLayoutParams = new LinearLayout.LayoutParams(h, w);
                textureView.setLayoutParams(textureLayoutParams);
                ll.addView(textureView);
                addView(ll);

                yOffset = -w;
                textureView.setY(yOffset);
            }



        } else {
            // The whole container, with its texture, label and dot, is rotated 90° clockwise about
            // its bottom-left corner.
            setPivotX(0.0f);
            setPivotY(h);
            setRotation(90.0f);
            RelativeLayout.LayoutParams textureLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textureView.setLayoutParams(textureLayoutParams);
            addView(textureView);

        }

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // The player draws into this Surface. onInitDone is sent only now, so play should
                // wait for it; otherwise the new player is given no surface to draw on.
                surface = new Surface(surfaceTexture);
                listener.onInitDone(index3);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning false tells the TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });

        LinearLayout ll = new LinearLayout(getContext());
        ll.setBackgroundColor(Color.parseColor("#80000000"));
        ll.setOrientation(LinearLayout.HORIZONTAL);
        addView(ll);
        if (this.index3 == Cons.MAIN_VIDEO_INDEX) {
            addFullscreenButton(this).setOnClickListener(this);
        }
        // The status dot lives in the translucent bar. Its colour is changed later by setDotType
        // from the player callbacks.
        addDotView(ll, null);

        if (this.index3 != Cons.MAIN_VIDEO_INDEX) {
            TextView tx = new TextView(getContext());
            tx.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tx.setTextColor(Color.GREEN);
            tx.setId(R.id.tx_who);
            tx.setText("[CAM " + (this.index3 + 1) + "]");
            ll.addView(tx);

            // The placeholder stays visible until a player is prepared and onPrepared removes it.
            showNoVideoView(this);
        }
    }

    boolean fullscreen;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fullscreen) {
            fullscreen = !fullscreen;
            listener.onFullScreenClicked(fullscreen);
        }
        listener.onViewClick(index3);
    }

    @Override
    public void onFullscreenButtonClicked(boolean fullscreen) {

        // Containers that are not visible ignore the request, so their flag and icon stay
        // unchanged.
        if (textureView == null || !textureView.isShown()) {
            return;
        }

        LinearLayout ll = (LinearLayout) findViewById(R.id.video_linear);

        this.fullscreen = fullscreen;
        ImageView view = (ImageView)findViewById(R.id.fullscreen);
        view.setImageResource(this.fullscreen ? R.drawable.exo_controls_fullscreen_exit : R.drawable.ic_fullscreen_white);

        if (this.fullscreen) {
            // Fits a 9:16 picture to the screen width and centres it vertically. With a 1080×2340
            // screen: h2 = 1920 and y = (2340-1920)/2 = 210. The texture is laid out 1920 wide and
            // 1080 tall, then rotated and shifted to -1080+210, so it covers y 210..2130.
            int w = ScreenTools.getScreenWidth(getContext());
            int h = ScreenTools.getScreenHeight(getContext());
            int y = 0;
            int h2 = Math.round(w / 9.0f * 16.0f);
            if (h > h2) {
                // (h - h2) / 2 is integer division, so an odd difference is rounded down before
                // Math.round sees it.
                y = Math.round((h - h2) / 2);
            }

            ll.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(h2, w);
            textureView.setLayoutParams(params);

            textureView.setPivotY(w);
            textureView.setPivotX(0.0f);
            textureView.setY(-w + y);
            textureView.setX(0.0f);

        } else {
            // Restores the sizes saved in init. The pivot returns to the bottom-left corner of the
            // normal texture.
            ll.setLayoutParams(this.linearLayoutParams);
            textureView.setPivotY(textureLayoutParams.height);
            textureView.setPivotX(0.0f);
            textureView.setLayoutParams(textureLayoutParams);
            textureView.setY(yOffset);
            textureView.setX(0.0f);
        }



    }

    @Override
    public void play() {
        // Restarts the existing player. A player that is released or not prepared throws
        // IllegalStateException, which is ignored, so the call then does nothing.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (IllegalStateException ex) {
        }
    }

    @Override
    public void release() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (IllegalStateException ex) {
        }
    }

    @Override
    public void resumePlay() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.prepareAsync();
            }
        } catch (IllegalStateException ex) {
        }
    }

    @Override
    public void seekTo(long position) {
        // Seeks only while playing. The position is cast to int milliseconds.
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            return;
        }

        mediaPlayer.seekTo((int) position);
    }

    public void setVolumeOn(boolean on) {
        if (mediaPlayer == null) {
            return;
        }

        float v = on ? 1.0f : 0.0f;
        mediaPlayer.setVolume(v, v);
    }

    @Override
    public void stopPlay() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException ex) {

        }
    }

    public boolean isPlaying() {
        try {
            // A player in an illegal state counts as not playing.
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException ex) {

        }

        return false;
    }

    Surface surface;
    @Override
    public void play(final ChannelEntity.Channel channel, Intent intent, long seekTo) {
        this.channel = channel;
        this.intent = intent;
        // Any previous player is stopped and released before a new one is created, so a retry
        // never leaves two players drawing to the Surface.
        this.stopPlay();
        this.release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setSurface(this.surface);

        // Each player starts muted. Only the main index turns its sound on once the stream is
        // prepared.
        mediaPlayer.setVolume(0f, 0f);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                errorCount = 0;
                mp.start();
                setDotType(Dot.GREEN);
                removeNoVideoView();
                // Clicks are listened to only after a stream is ready.
                setOnClickListener(VideoContainer2.this);
                if (index3 == Cons.MAIN_VIDEO_INDEX) {
                    setVolumeOn(true);
                }

                // Index 1 either asks the listener to start the position timer when
                // UiMgr2.currentPosition is 0, or jumps to that shared position 500 ms after
                // starting.
                if (index3 == 1) {

                    if (UiMgr2.currentPosition == 0) {
                        listener.startPlayerPositionTimer(index3);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mediaPlayer.seekTo(UiMgr2.currentPosition);
                            }
                        }, 500);
                    }

                }

            }
        });

        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start turns the dot yellow and buffering end turns it green. A video
                // that is not playing turns it red. Returning false keeps the player's default
                // handling.
                if (what == MediaPlayer.MEDIA_ERROR_IO) { /* -1004 */
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) { /* 701 */
                    setDotType(Dot.YELLOW);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setDotType(Dot.GREEN);
                } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_NOT_PLAYING) {
                    setDotType(Dot.RED);
                }
                return false;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setDotType(Dot.WHITE);
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setDotType(Dot.RED);
                // The count is compared before it is incremented. Counts 0, 1 and 2 each schedule
                // a new play after 1 s. At count 3 the counter resets and no retry is scheduled; a
                // prepared stream resets it as well.
                if (errorCount++ >= 3) { // max try count
                    errorCount = 0;
                    return false;
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        play(VideoContainer2.this.channel, VideoContainer2.this.intent, 0);
                    }
                }, 1000);

                // With false returned, MediaPlayer goes on to call the completion listener, so the
                // red dot turns white.
                return false;
            }
        });


        try {
            String url = getUrl();
            // A 360 stream is skipped on any index other than MAIN_VIDEO_360_INDEX. The player
            // stays unprepared, and the placeholder and dot stay as they are.
            if (ChannelApi.urlType(url) == UrlType._360 && this.index3 != Cons.MAIN_VIDEO_360_INDEX) {
                return;
            }

            mediaPlayer.setDataSource(getContext(), Uri.parse(url));
            // Preparing is asynchronous. Playback actually starts in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void continuePlay() {
        // This and the overrides below only call the interface's default implementations.
        VideoContainerInterface.super.continuePlay();
    }

    @Override
    public MVideo getVideoView() {
        return VideoContainerInterface.super.getVideoView();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void play(ChannelEntity.Channel channel, boolean hasMultipleSound, long seekTo) {
        VideoContainerInterface.super.play(channel, hasMultipleSound, seekTo);
    }

    @Override
    public void syncSub() {
        VideoContainerInterface.super.syncSub();
    }

    @Override
    public void updatePositionTx() {
        VideoContainerInterface.super.updatePositionTx();
    }
}
