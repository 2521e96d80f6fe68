package com.drateza.obj.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the channel-list request (AllChannelBundle): data[0].Group holds the groups, each with
 * its channels. Group and Channel travel inside intents, so they are Serializable.
 */
public class ChannelEntity extends BasicEntity {

    public List<Data> data;

    public static class Data {
        public List<Group> Group;
    }

    public static class Group implements Serializable {
        public String id;
        public String name;
        /**
         * Server code "1".."4", see getPlaySeq.
         */
        public String playseq;
        public List<Channel> channels;
    }

    public static class Channel implements Serializable {
        public String id;
        public String num;
        public String name;
        public String url;
        public String url2;
        public String icon;
        /**
         * Id of the group the channel belongs to.
         */
        public String gid;
        public int pwd_lock;
        public int filetype;
        /**
         * Set on the client: not a subscribed channel, shows the reward flag.
         */
        public boolean showAd;
        /**
         * Set on the client: position in a multi-view group.
         */
        public int index;
    }

    /**
     * The group's playseq code: "1" P2P only, "2" M3U8 only, "3" P2P first, "4" M3U8 first.
     * Anything else gives P2P_FIRST, the play module's default.
     */
    public static PlaySeq getPlaySeq(String playseq) {
        if (playseq == null) {
            return PlaySeq.P2P_FIRST;
        }
        switch (playseq) {
            case "1":
                return PlaySeq.P2P_ONLY;
            case "2":
                return PlaySeq.M3U8_ONLY;
            case "4":
                return PlaySeq.M3U8_FIRST;
            case "3":
            default:
                return PlaySeq.P2P_FIRST;
        }
    }
}
