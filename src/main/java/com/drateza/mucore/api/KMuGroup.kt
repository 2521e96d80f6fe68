package com.drateza.mucore.api

import android.text.TextUtils
import android.util.Base64
import com.drateza.obj.entity.ChannelEntity

/**
 * A named group of multi-view channels (the cameras of one programme). It is a
 * ChannelEntity.Group, so the app can hand it over in a list of groups, and Serializable through
 * Group, so it travels as the "group" extra of the video screens. The channel list is the one
 * given, not a copy.
 */
class KMuGroup(name: String, channels: List<ChannelEntity.Channel>?) : ChannelEntity.Group() {

    constructor(name: String) : this(name, ArrayList<ChannelEntity.Channel>())

    init {
        this.name = name
        this.channels = channels
    }

    fun getName(): String = name

    fun getChannels(): List<ChannelEntity.Channel>? = channels

    fun setChannels(channels: List<ChannelEntity.Channel>?) {
        this.channels = channels
    }

    fun addChannel(channel: ChannelEntity.Channel) {
        if (channels == null) channels = ArrayList()
        channels.add(channel)
    }

    fun sortByName() {
        channels?.sortBy { it.name }
    }

    /**
     * Keeps only the channels whose name contains text, and returns them.
     */
    fun filterByName(text: String): List<ChannelEntity.Channel> {
        val filtered = ArrayList<ChannelEntity.Channel>()
        channels?.filterTo(filtered) { it.name != null && it.name.contains(text) }
        channels = filtered
        return filtered
    }

    /**
     * A channel url as the backend sends it: Base64 of the address with 8 characters put in at
     * index 12. An empty url comes back as it is.
     */
    fun convertUrl(url: String?): String? {
        if (TextUtils.isEmpty(url)) return url
        val decoded = String(Base64.decode(url, Base64.DEFAULT))
        return decoded.substring(0, 12) + decoded.substring(20)
    }
}
