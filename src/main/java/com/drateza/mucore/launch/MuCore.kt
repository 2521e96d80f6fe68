package com.drateza.mucore.launch

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.drateza.mucore.api.ChannelApi
import com.drateza.mucore.api.KMuGroup
import com.drateza.mucore.main.MuMainActivity
import com.drateza.obj.entity.ChannelEntity
import com.google.gson.Gson

/**
 * The app's way into the multi-view module. Each group becomes a KMuGroup of its 新聞一把抓
 * channels, as ChannelApi builds them: url decoded, sorted by name, indexed. The channels are
 * copies, so the app's groups keep the backend's form and the next opening decodes them again.
 * As after MuLauncher's load, one group opens the video wall and more open the group grid.
 */
fun startMuVideos(activity: Activity, groups: List<ChannelEntity.Group?>) {
    val gson = Gson()
    val muGroups = ArrayList<KMuGroup>()
    for (group in groups) {
        if (group?.channels == null) continue
        val muGroup = KMuGroup(group.name)
        for (channel in group.channels) {
            if (!channel.name.contains("新聞一把抓") || (TextUtils.isEmpty(channel.url) && TextUtils.isEmpty(channel.url2)))
                continue
            val copy = gson.fromJson(gson.toJson(channel), ChannelEntity.Channel::class.java)
            copy.url = muGroup.convertUrl(copy.url)
            muGroup.addChannel(copy)
        }
        muGroup.sortByName()
        muGroup.getChannels()?.forEachIndexed { i, channel -> channel.index = i }
        if (!muGroup.getChannels().isNullOrEmpty()) muGroups.add(muGroup)
    }
    if (muGroups.isEmpty()) return

    ChannelApi.channelList = muGroups
    if (muGroups.size == 1)
        MuLauncher.startMuVideos(activity, muGroups[0])
    else
        activity.startActivity(Intent(activity, MuMainActivity::class.java))
}
