package com.drateza.mucore.vr360;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.drateza.mucore.R;

/**
 * Control bar of the 360 view (layout R.layout.video360_ui): a play/pause toggle and a seek bar
 * over the MediaPlayer that MonoscopicView hands it. The bar follows the position once a second
 * while a player is set; streams without a duration (live) leave the seek bar disabled.
 */
public class VideoUiView extends LinearLayout {
    private MediaPlayer player;
    private ImageButton playPauseToggle;
    private SeekBar seekBar;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateUi();
            if (player != null) postDelayed(this, 1000);
        }
    };

    public VideoUiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playPauseToggle = findViewById(R.id.play_pause_toggle);
        seekBar = findViewById(R.id.seek_bar);
        playPauseToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePause();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null) player.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                post(progressUpdater);
            }
        });
    }

    /**
     * Set by MonoscopicView once its player is prepared, and null when the player is released.
     */
    public void setMediaPlayer(MediaPlayer player) {
        this.player = player;
        removeCallbacks(progressUpdater);
        int duration = player == null ? 0 : player.getDuration();
        seekBar.setEnabled(duration > 0);
        seekBar.setMax(Math.max(duration, 0));
        progressUpdater.run();
    }

    private void togglePause() {
        if (player == null) return;
        if (player.isPlaying()) player.pause();
        else player.start();
        updateUi();
    }

    private void updateUi() {
        boolean playing = player != null && player.isPlaying();
        playPauseToggle.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (player != null && seekBar.isEnabled()) seekBar.setProgress(player.getCurrentPosition());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(progressUpdater);
    }
}
