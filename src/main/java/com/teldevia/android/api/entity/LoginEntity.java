/*
 * BasicEntity subtype whose data entries describe an account: nickname, password, fb_id, isqrcode,
 * gold and point coin counts, and groups of channels.
 */
package com.teldevia.android.api.entity;

import com.drateza.obj.entity.BasicEntity;

import java.util.List;

public class LoginEntity extends BasicEntity {
    public List<Data> data;

    public class Data {
        public String account;
        public String fb_id;
        public String isqrcode;
        public String nickname;
        public String password;
        public int gold_coin, point_coin;
        public List<Group> groups;

        public Data() {
        }
    }

    /**
     * Group and Channel are static nested, unlike Data, so they can be created without a
     * LoginEntity; each group has its own playseq and endtime Strings.
     */
    public static class Group {
        public List<Channel> channels;
        public String endtime;
        public String id;
        public String name;
        public String playseq;
    }

    public static class Channel {
        public String chid;
        public String name;
        public String num;
    }
}
