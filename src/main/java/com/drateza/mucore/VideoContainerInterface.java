/*
 * Contract for a video container. Only play() and seekTo must be implemented. The other methods
 * are defaults that forward to VideoContainerDefaults, so they do nothing, or return null or 0,
 * until overridden.
 */
package com.drateza.mucore;

import android.content.Intent;

import com.drateza.mucore.video.MVideo;
import com.drateza.mucore.video.baseContainerInterface;
import com.drateza.obj.entity.ChannelEntity;

public interface VideoContainerInterface extends baseContainerInterface {


    void play();
    /**
     * The two play overloads differ in their second argument: a flag for whether the target slot
     * is a main one, or an Intent of extra data. Both also carry a start position.
     */
    default void play(ChannelEntity.Channel channel, boolean isMainIndex, long position) { VideoContainerDefaults.play(this, channel, isMainIndex, position); }
    default void play(ChannelEntity.Channel channel, Intent data, long position) { VideoContainerDefaults.play(this, channel, data, position); }
    void seekTo(long position);
    default MVideo getVideoView() { return VideoContainerDefaults.getVideoView(this); }
    default long getCurrentPosition() { return VideoContainerDefaults.getCurrentPosition(this); }
    default void showPlayingCard() { VideoContainerDefaults.showPlayingCard(this); }
    default void hidePlayingCard() { VideoContainerDefaults.hidePlayingCard(this); }
    default void syncSub() { VideoContainerDefaults.syncSub(this); }
    default void updatePositionTx() { VideoContainerDefaults.updatePositionTx(this); }
    default void onFullscreenButtonClicked(boolean fullscreen) { VideoContainerDefaults.onFullscreenButtonClicked(this, fullscreen); }
    default void continuePlay() { VideoContainerDefaults.continuePlay(this); }
    default ChannelEntity.Channel getChannel() { return VideoContainerDefaults.getChannel(this); }
}
