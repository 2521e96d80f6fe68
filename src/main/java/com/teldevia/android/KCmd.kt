/*
 * Command front-end to teldevia.com.play_module.PlayService. Commands travel as service intents with
 * the PlayService ACT_* actions; the channel to play is handed over first through
 * PlayService.setChData, and a channel click is told to the player screen with the
 * "PlayServiceReceiver" broadcast KEY_ACTION 12.
 */
package com.teldevia.android

import android.content.Intent
import android.text.TextUtils
import com.drateza.obj.entity.ChannelEntity
import com.teldevia.MainActivityCall
import com.teldevia.android.api.entity._360Entity as Entity360
import com.teldevia.android.video.channel_list_adapter.VodEntity
import com.teldevia.base.KBaseActivity
import com.teldevia.base.logw
import teldevia.com.play_module.ChData
import teldevia.com.play_module.ItemType
import teldevia.com.play_module.PlayService
import teldevia.com.play_module.receivers.PlayServiceReceiver

private const val TAG = "KCmd"
private var cmdListener: CmdListener? = null
private var playCmdListener: PlayCmdListener? = null

fun setCmdListener(listener: CmdListener?) {
    cmdListener = listener
}

fun setPlayCmdListener(listener: PlayCmdListener?) {
    playCmdListener = listener
}

private fun sendCmd(action: String, from: String) {
    val context = MyApplication.appContext
    val intent = Intent(context, PlayService::class.java)
    intent.action = action
    intent.putExtra("from", from)
    context.startService(intent)
}

/** Starts the play service with its network listener (and the P2P core when PlayService.useP2P). */
fun startService() = sendCmd(PlayService.ACT_INIT, TAG + " startService")

/** Stops the P2P core, the players and the service. */
fun stopService() = sendCmd(PlayService.ACT_STOP_SERVICE, TAG + " stopService")

/** Stops playback (the service sends KEY_ACTION 11). */
fun stopChannel() = sendCmd(PlayService.ACT_STOP, TAG + " stopChannel")

/** Stops the players only, keeping the service. */
fun stopOnly() = sendCmd(PlayService.ACT_STOP_ONLY, TAG + " stopOnly")

/** Play/pause toggle of the current channel. */
fun playClick() = sendCmd(PlayService.ACT_PLAY_CLICK, TAG + " playClick")

/** Plays the current channel data again; nothing when there is none. */
fun playChannel(from: String) {
    if (PlayService.getChData() == null) {
        logw(TAG, "playChannel without channel data, from $from")
        return
    }
    startPlay(from)
}

/**
 * Plays a live channel: radio for file type 1, video otherwise. A channel the login does not hold
 * (showAd) is not free, so the player screen runs its preview countdown; a password-locked one is
 * marked locked. 360 items (file type 100) go to CmdListener.toPlay360Video instead, and the
 * multi-view entry (id "000", which api/ChannelApi puts first in a Hami group) to the main screen's
 * startMuVideo.
 */
fun playChannel(channel: ChannelEntity.Channel, from: String) {
    if (channel.filetype == Entity360.filetype) {
        cmdListener?.toPlay360Video(channel)
        return
    }
    if (channel.id == "000") {
        MainActivityCall.startMuVideo()
        return
    }
    val group = currentGroup
    if (group?.name != null && group.name.lowercase().contains("hami")) {
        playCmdListener?.verifyHami()
    }
    val chData = ChData()
    chData.id = channel.id
    chData.name = channel.name
    chData.urlList = urls(channel.url, channel.url2)
    chData.itemType = if (channel.filetype == 1) ItemType.RADIO else ItemType.VIDEO
    chData.playSeq = ChannelEntity.getPlaySeq(group?.playseq)
    chData.free = !channel.showAd
    chData.isLock = channel.pwd_lock == 1
    if (!PlayService.setChData(chData)) {
        logw(TAG, "channel data on hold, ${channel.name} not played, from $from")
        return
    }
    startPlay(from)
}

/** Plays a VOD video; the caller has already passed the VOD login gate. */
fun playVod(activity: KBaseActivity, video: VodEntity.VodVideo, from: String) {
    val chData = ChData()
    chData.id = video.fid
    chData.name = video.name
    chData.urlList = urls(video.url)
    chData.itemType = ItemType.VOD
    chData.free = true
    if (!PlayService.setChData(chData)) {
        logw(TAG, "channel data on hold, ${video.name} not played, from $from (${activity.localClassName})")
        return
    }
    startPlay(from)
}

private fun urls(vararg candidates: String?): MutableList<String> {
    val list = ArrayList<String>()
    for (url in candidates) {
        if (!TextUtils.isEmpty(url)) list.add(url!!)
    }
    return list
}

private fun startPlay(from: String) {
    cmdListener?.beforePlay()
    val click = Intent(PlayServiceReceiver.RECEIVER_NAME)
    click.putExtra(PlayServiceReceiver.KEY_ACTION, PlayServiceReceiver.ACT_ON_CLICK_CHANNEL)
    MyApplication.appContext.sendBroadcast(click)
    sendCmd(PlayService.ACT_START_PLAY, from)
}
