/*
 * Backs the default methods of VideoContainerInterface. Each method takes the container first and
 * ignores it, so an implementer that does not override a method gets a no-op, a null video view or
 * channel, or position 0.
 */
package com.drateza.mucore;

import android.content.Intent;

import com.drateza.mucore.video.MVideo;
import com.drateza.obj.entity.ChannelEntity;

/** Empty default implementations for optional VideoContainerInterface methods. */
public final class VideoContainerDefaults {

    public static void play(VideoContainerInterface c, ChannelEntity.Channel channel,
                            boolean isMainIndex, long position) {}

    public static void play(VideoContainerInterface c, ChannelEntity.Channel channel,
                            Intent data, long position) {}

    /**
     * A container that keeps this default returns a null video view, so callers must handle null;
     * getChannel behaves the same way.
     */
    public static MVideo getVideoView(VideoContainerInterface c) { return null; }

    /**
     * A result of zero cannot be told apart from a real position at the very start.
     */
    public static long getCurrentPosition(VideoContainerInterface c) { return 0; }

    public static void showPlayingCard(VideoContainerInterface c) {}

    public static void hidePlayingCard(VideoContainerInterface c) {}

    public static void syncSub(VideoContainerInterface c) {}

    public static void updatePositionTx(VideoContainerInterface c) {}

    public static void onFullscreenButtonClicked(VideoContainerInterface c, boolean fullscreen) {}

    public static void continuePlay(VideoContainerInterface c) {}

    public static ChannelEntity.Channel getChannel(VideoContainerInterface c) {
        return null;
    }
}
