/*
 * Picks the 新聞一把抓 channels out of a list and rewrites each one's name and URL in place, the same
 * way the multi-view branch of KChannelApi does. It returns them in a new list sorted by name.
 */
package com.teldevia.android.api

import android.text.TextUtils
import android.util.Base64
import com.drateza.obj.entity.ChannelEntity

open class Sort {
    fun muChannels(list: List<ChannelEntity.Channel>): MutableList<ChannelEntity.Channel> {
        var filteredMuChannels = ArrayList<ChannelEntity.Channel>()
        for (channel in list) {
            if (channel.name.contains("新聞一把抓")) {
                if (channel.name.contains("-"))
                    channel.name = channel.name.split("-")[1]
                // Decoding and cutting need the decoded text to have at least 20 characters, or
                // substring throws.
                if (!TextUtils.isEmpty(channel.url)) {
                    // drop characters 12..19 of the decoded URL
                    var url = String(Base64.decode(channel.url, 0))
                    url = url.substring(0, 12) + url.substring(20)
                    channel.url = url
                }
                filteredMuChannels.add(channel)
            }
        }
        // An empty result is returned before sorting and logging. The input channels that were not
        // picked are left unchanged.
        if (filteredMuChannels.isEmpty())
            return filteredMuChannels
        if (filteredMuChannels.size>1)
            filteredMuChannels.sortBy { it.name }
        for (mu in filteredMuChannels)
            l("mu cha sort: ${mu.name}")
        return filteredMuChannels
    }
}
