package com.teldevia.android

import com.drateza.obj.entity.ChannelEntity

/**
 * The player screen's side of the play commands (KCmd): beforePlay runs once the channel data is set
 * and before the service is asked to play it; 360 items are not sent to the service but handed to
 * toPlay360Video.
 */
interface CmdListener {
    fun beforePlay()
    fun toPlay360Video(channel: ChannelEntity.Channel)
}
