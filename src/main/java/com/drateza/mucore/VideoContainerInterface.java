package com.drateza.mucore;

import android.content.Intent;

import com.drateza.mucore.video.MVideo;
import com.drateza.mucore.video.baseContainerInterface;
import com.drateza.obj.entity.ChannelEntity;

/**
 * Operations a video slot offers to its host; VideoContainerDefaults holds empty versions of the
 * optional ones.
 */
public interface VideoContainerInterface extends baseContainerInterface {


    void play();
    void play(ChannelEntity.Channel channel, boolean isMainIndex, long position);
    void play(ChannelEntity.Channel channel, Intent data, long position);
    void seekTo(long position);
    MVideo getVideoView();
    long getCurrentPosition();
    void showPlayingCard();
    void hidePlayingCard();
    void syncSub();
    void updatePositionTx();
    void onFullscreenButtonClicked(boolean show);
    void continuePlay();
    ChannelEntity.Channel getChannel();
}
