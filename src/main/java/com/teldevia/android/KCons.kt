package com.teldevia.android

import com.drateza.obj.entity.ChannelEntity
import com.teldevia.android.api.entity._360Entity
import com.teldevia.android.chat.Sticker_item
import com.teldevia.android.video.channel_list_adapter.VodEntity
import teldevia.com.play_module.PlayService

/** Set when the start-up flow must reload everything (InitActivity clears it at step 2). */
var FLAG_REFRESH: Boolean = false

/** 360 video list from the last successful 360video request. */
var _360Entity: _360Entity? = null

/** The cached 360 videos (the first data entry's list), empty when nothing is cached. */
val _360List: List<_360Entity.Video>
    get() = _360Entity?.data?.firstOrNull()?.videos ?: ArrayList()

/** The channel group shown in the channel list. */
var currentGroup: ChannelEntity.Group? = null

/** VOD catalogue groups from the last all_vod request. */
var vodGroups: List<VodEntity.VodGroup>? = null

/** Recently used stickers, newest last. */
var recentuse: MutableList<Sticker_item> = ArrayList()

/** Name of the channel now playing (null when nothing plays). */
val currentchannel_Name: String?
    get() = PlayService.getChData()?.name
