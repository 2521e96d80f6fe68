/*
 * Fetches the channel catalogue after a network check passes and reports it through the abstract
 * done callback. get runs the check, and its canNext continues into fetchChannels. fetchChannels
 * sends an asynchronous GET and filters the groups of the first data entry inside onPostExecute.
 * Ordinary groups go to done in id order. Matching channels from the multi-view group are
 * collected into the muGroup field instead, so on the success path muGroup is filled before done
 * is called.
 */
package com.teldevia.android.api

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import com.drateza.mucore.api.KMuGroup
import com.drateza.obj.KHttpGet
import com.drateza.obj.KNetworkStateReceiver
import com.drateza.obj.bundle.AllChannelBundle
import com.drateza.obj.entity.ChannelEntity
import com.teldevia.base.ADD_MU
import java.util.TreeMap

abstract class KChannelApi(val context: Context) {
    val tag: String? = KChannelApi::class.simpleName
    /**
     * Reset to null at the start of each fetch and created only when a multi-view channel name
     * contains 新聞一把抓. It stays null when no such channel arrives or when multi-view groups are
     * excluded.
     */
    var muGroup: KMuGroup? = null

    /**
     * Receives the kept groups, which may be an empty list when every group was filtered out or
     * had no channels. Receives null when the response, its data or the first entry's Group list
     * is missing or empty.
     */
    abstract fun done(groupList: List<ChannelEntity.Group>?)

    private fun fetchChannels() {
        muGroup = null
        val url: String = Api.getHost(context) + AllChannelBundle().url
        l("request channel: $url")
        object :KHttpGet<ChannelEntity>(url, ChannelEntity::class.java) {
            override fun onPostExecute(result: ChannelEntity?) {
                if (result?.data != null && result.data.isNotEmpty()) {
                    val channelEntity = result.data[0]
                    if (channelEntity.Group != null && !channelEntity.Group.isEmpty()) {
                        val groups = channelEntity.Group
                        // Keyed by group id, so the result comes out in ascending string order of
                        // id. A later group whose id was already seen replaces the earlier one.
                        val groupMap = TreeMap<String?, ChannelEntity.Group>()
                        for (entity in groups) {
                            // 排除外勞 與 多視角
                            var pass = entity.name.contains("外勞")
                            // Groups whose name contains 外勞 are always skipped. Multi-view groups
                            // are skipped only when ADD_MU is false; otherwise they fall through
                            // to the muGroup branch below.
                            if (!ADD_MU)
                                if (entity.name.contains("多視角"))
                                    pass = true
                            if (pass) {
                                l(tag, "dexter 過濾群組: ${entity.name}, 頻道數:${entity.channels.size}")
                                continue
                            }
                            val groupChannels = entity.channels
                            if (groupChannels != null && groupChannels.isNotEmpty()) {
                                l(tag, "下載頻道群組: ${entity.name}, ${entity.id}")
                                if (entity.name.contains("多視角")) {
                                    val filteredMuChannels = ArrayList<ChannelEntity.Channel>()
                                    for (channel in entity.channels) {
                                        if (channel.name.contains("新聞一把抓")) {
                                            if (muGroup == null)
                                                muGroup = KMuGroup("新聞一把抓")
                                            if (channel.name.contains("-"))
                                                // Keeps only the second dash-separated segment, so a
                                                // name such as A-B-C becomes B.
                                                channel.name = channel.name.split("-")[1]
                                            if (!TextUtils.isEmpty(channel.url)) {
                                                // drop characters 12..19 of the decoded URL
                                                var url = String(Base64.decode(channel.url, 0))
                                                // The decoded text must be at least 20 characters
                                                // long, or substring throws.
                                                url = url.substring(0, 12) + url.substring(20)
                                                channel.url = url
                                            }
                                            filteredMuChannels.add(channel)
                                        }
                                    }
                                    if (filteredMuChannels.size>1)
                                        filteredMuChannels.sortBy { it.name }
                                    // Channels are appended to any already present, so a second
                                    // multi-view group in the same response adds to the same
                                    // muGroup. If no channel matched, muGroup is still null and
                                    // nothing is added.
                                    muGroup?.channels?.addAll(filteredMuChannels)
                                } else
                                    groupMap[entity.id] = entity
                            }
                        }
                        // The multi-view group never enters this list; callers reach its channels
                        // only through muGroup.
                        done(ArrayList(groupMap.values))
                        return
                    }
                }
                done(null)
            }
        }.execute()
    }

    fun get() {
        object: KNetworkStateReceiver(context) {
            override fun canNext() {
                fetchChannels()
            }
        }.checkAndNext()
    }
}
