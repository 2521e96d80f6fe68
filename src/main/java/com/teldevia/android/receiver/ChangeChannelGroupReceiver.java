/*
 * A broadcast receiver that switches the current channel group. The action extra picks the branch:
 * the 360, VOD and clear actions only notify the static listener. The channel action, and any
 * unknown value, loads the stored groups and runs switchGroup. switchGroup merges the chosen
 * group's channels with the matching-channel group, orders them by channel number and may append
 * 360 videos. It then stores the result as the current group's channels and notifies the listener
 * and onGroupSwitched. A password-locked group stops early and asks the listener for a dialog
 * instead.
 */
package com.teldevia.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.drateza.obj.entity.ChannelEntity;
import com.teldevia.Cons;
import com.teldevia.android.KConsKt;
import com.teldevia.android.R;
import com.teldevia.android.api.entity.LoginEntity;
import com.teldevia.android.api.entity._360Entity;
import com.teldevia.android.db.channel_db.ChannelDB;
import com.teldevia.android.tools.SPman;
import com.teldevia.android.video.ActionBarTabEnum;
import com.teldevia.base.SettingsKt;
import com.teldevia.base.receiver.BaseReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * 切換群組
 */
public abstract class ChangeChannelGroupReceiver extends BaseReceiver {
    /**
     * Static, so one listener is shared by every instance, and when it is null every notification
     * is dropped.
     */
    public static ChangeChannelGroupListener listener;
    final String logTag = ChangeChannelGroupReceiver.class.getSimpleName();
    public static final String KEY_ACT = "action";
    public static final int ACT_CHANNEL = 0;
    public static final int ACT_360 = 6;
    public static final int ACT_VOD = 8;
    public static final int ACT_CLEAR = 9;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        // Both extras default to 0, so a bare intent runs the channel path for position 0.
        int position = intent.getIntExtra("position", 0);
        int act = intent.getIntExtra(KEY_ACT, 0);

        switch (act) {
            case ACT_360:
                if (listener != null) listener.onGroupChanged(position, ActionBarTabEnum._360);
                break;

            case ACT_VOD:
                //點播
                if (listener != null) listener.onGroupChanged(position, ActionBarTabEnum.VOD);
                break;

            case ACT_CLEAR:
                if (listener != null) listener.onGroupChanged(position, null);
                break;

            case ACT_CHANNEL:
            default:
                ChannelDB db = new ChannelDB();
                try {
                    // switchGroup runs from the done callback with the loaded groups. Any
                    // exception from loading or switching is discarded, so failures leave the
                    // caller no error.
                    db.getGroupList(context, new ChannelDB.GetDataListener() {
                        @Override
                        public void done(List<ChannelEntity.Group> groups) {
                            try {
                                switchGroup(context, position, act, groups);
                            } catch (Exception e) {

                            }
                        }
                    }, logTag);
                } catch (Exception e) {

                }
                break;
        }
    }

    /**
     * Reads the group that switchGroup just stored, so it must run after setCurrentGroup. A name
     * containing the radio marker gives RADIO, and any other name gives TV.
     */
    private ActionBarTabEnum getTabType() {
        ActionBarTabEnum type = ActionBarTabEnum.TV;
        if (KConsKt.getCurrentGroup().name.contains("廣播")) {
            type = ActionBarTabEnum.RADIO;
        }
        return type;
    }

    /**
     * Maps position to a login group, then to the DB group of the same name. It returns unchanged
     * if either lookup fails, or if the matching-channel group is absent.
     */
    private void switchGroup(Context context, int position, int act, List<ChannelEntity.Group> groups) {
        //依選位找LoginGroup
        ChannelEntity.Group groupCurrent = null;
        LoginEntity.Group groupLogin = null;
        try {
            groupLogin = SPman.getLoginGroupByPosition(position);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if (groupLogin == null) return;
        if (TextUtils.isEmpty(groupLogin.name)) return;
        Set<String> channelIds = SPman.getLoginChannelIds();

        ChannelDB db = new ChannelDB();
        // (1) 從db取依名字找到所選Group
        groupCurrent = db.getGroupByName(groups, groupLogin.name, logTag + " 3");

        if (groupCurrent == null) {
            if (Cons.isDebuggable) Toast.makeText(context, logTag + ":依群組名稱找不到群組:" + groupLogin.name, Toast.LENGTH_LONG).show();
            return;
        }
        // (2) 從db取配對頻道
        ChannelEntity.Group groupMatchDB = db.getGroupByName(groups, context.getString(R.string.match_channel_name), logTag + " 4");
        if (groupMatchDB == null) {
            return;
        }
        HashMap<String, ChannelEntity.Channel> mapMatch = new HashMap<>();

        // Fallback keys count down from Integer.MAX_VALUE, so channels with a clashing or empty
        // number sort after numbered ones, in insertion order reversed.
        int fallbackNum = Integer.MAX_VALUE;
        // Keyed by name, so for a duplicate name in the matching group the last channel wins.
        for (ChannelEntity.Channel channel : groupMatchDB.channels) {
            mapMatch.put(channel.name, channel);
        }

        // 依頻道編號排序
        TreeMap<String, ChannelEntity.Channel> mapLogin = new TreeMap<>((a, b) -> Long.compare(Long.parseLong(a), Long.parseLong(b)));

        String num = "";

        boolean isOnly4Match = false; //是否也加入只在配對頻道中的頻道

        //第一步從所選GroupCurrent取得channels
        if (groupCurrent != null && groupCurrent.channels != null && !groupCurrent.channels.isEmpty()) {
            //是否需要密碼
            if (groupCurrent.channels.get(0).pwd_lock == 1 && SettingsKt.getPwdAgain()) {

                // Only the first channel's lock flag is checked. A locked group passes only in a
                // debuggable build with the ignore-password setting. Otherwise the listener shows
                // the password dialog, and the method returns before any state changes.
                if (SettingsKt.getIGNORE_PASSWORD() && Cons.isDebuggable) {
                    Toast.makeText(context, "開發版略過密碼", Toast.LENGTH_SHORT).show();
                } else {
                    if (listener != null) listener.showDialog(position);
                    return;
                }
            }

            // Groups whose name contains hami (any case) or the second marker also take channels
            // found only in the matching group.
            isOnly4Match = groupLogin.name.toLowerCase().contains("hami") || groupLogin.name.contains("體驗");
        } else {
            // 沒有頻道時改用配對頻道群組
            groupCurrent = groupMatchDB;
            isOnly4Match = false;
        }

        // The login group's playseq wins, and the matching group's is used when it is empty.
        // setCurrentGroup happens here, before the channel list is rebuilt.
        groupCurrent.playseq = groupLogin.playseq;
        KConsKt.setCurrentGroup(groupCurrent);
        if (TextUtils.isEmpty(groupCurrent.playseq)) {
            //第二順位, 配對頻道
            groupCurrent.playseq = groupMatchDB.playseq;
        }
        HashMap<String, ChannelEntity.Channel> mapGroupDB = new HashMap<>();


        // When groupCurrent fell back to the matching group, every matching name is found here.
        // Step two then adds all of them and step three adds none.
        for (ChannelEntity.Channel channel : groupCurrent.channels) {
            mapGroupDB.put(channel.name, channel);
        }

        //第二步依配對頻道加入頻道, 同名時以所選群組的頻道為主
        for (String name : mapMatch.keySet()) {
            ChannelEntity.Channel channel = mapMatch.get(name);
            // A channel keeps its own number unless it is empty or already taken. HashMap
            // iteration order is unspecified, so which of two equal numbers keeps the real one is
            // not fixed.
            if (TextUtils.isEmpty(channel.num) || mapLogin.containsKey(channel.num)) {
                //相同頻道num號, 改變配對key
                num = String.valueOf(fallbackNum--);
            } else {
                num = channel.num;
            }
            if (TextUtils.isEmpty(num)) {
                num = String.valueOf(fallbackNum--);
            }
            // A same-named channel from the chosen group replaces the matching one. showAd is true
            // unless the login channel-id set holds its id.
            if (mapGroupDB.containsKey(name)) {
                ChannelEntity.Channel groupChannel = mapGroupDB.get(name);
                groupChannel.showAd = !channelIds.contains(groupChannel.id);
                mapLogin.put(num, groupChannel);
            } else if (isOnly4Match) {
                channel.showAd = !channelIds.contains(channel.id);
                mapLogin.put(num, channel);
            }
        }

        //第三步將剩下的頻道加入
        for (String name : mapGroupDB.keySet()) {
            // Adds the chosen group's channels that are absent from the matching group, using the
            // same numbering rule.
            if (!mapMatch.containsKey(name)) {
                ChannelEntity.Channel channel = mapGroupDB.get(name);
                if (TextUtils.isEmpty(channel.num) || mapLogin.containsKey(channel.num)) {
                    //相同頻道num號, 改變配對key
                    num = String.valueOf(fallbackNum--);
                } else {
                    num = channel.num;
                }
                if (TextUtils.isEmpty(num)) {
                    num = String.valueOf(fallbackNum--); //空值, 照順排序
                }
                channel.showAd = !channelIds.contains(channel.id);
                mapLogin.put(num, channel);
            }
        }

        //第四步依群組名稱加入360影片
        if (SettingsKt.getADD_360_VIDEO()) {
            _360Entity entity360 = KConsKt.get_360Entity();
            List<_360Entity.Video> videos = null;

            // The checks run in order and later ones overwrite videos, so a name containing both
            // the phone marker and hami gets list 2.
            if(groupLogin.name.contains("體驗") || groupLogin.name.contains("外勞")){
                videos = entity360.getVideos(0);
            }
            if (groupLogin.name.contains("手機")) {
                videos = entity360.getVideos(1);
            }
            if (groupLogin.name.toLowerCase().contains("hami")) {
                videos = entity360.getVideos(2);
            }
            if (videos != null) {
                for (_360Entity.Video video : videos) {
                    ChannelEntity.Channel channel = new ChannelEntity.Channel();
                    channel.id = String.valueOf(video.seq);
                    channel.name = video.name;
                    channel.url = video.url;
                    channel.icon = video.icon;
                    channel.filetype = _360Entity.filetype;
                    channel.num = String.valueOf(video.seq);
                    // Keyed by seq, so a video whose seq equals an existing channel number
                    // replaces that channel.
                    mapLogin.put(channel.num, channel);
                }
            }
        }

        // getCurrentGroup returns groupCurrent here, so its channels become mapLogin's values in
        // key order.
        KConsKt.getCurrentGroup().channels = new ArrayList<>(mapLogin.values());
        if (listener != null) listener.onGroupChanged(position, getTabType());
        try {
            // The listener has already been notified by the time any exception from the subclass
            // hook is discarded.
            onGroupSwitched(position);
        } catch (Exception e) {

        }

    }

    protected abstract void onGroupSwitched(int position);

    public ChangeChannelGroupReceiver(Context context) {
        super(context, ChangeChannelGroupReceiver.class.getSimpleName());
    }

    public interface ChangeChannelGroupListener {
        void showDialog(int position);

        void onGroupChanged(int position, ActionBarTabEnum type);
    }
}
