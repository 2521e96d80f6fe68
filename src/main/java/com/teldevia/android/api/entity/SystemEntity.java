/*
 * BasicEntity subtype whose data entries group three lists: Paramter settings, Product entries and
 * Type entries with icon, id and name.
 */
package com.teldevia.android.api.entity;

import com.drateza.obj.entity.BasicEntity;

import java.util.List;

public class SystemEntity extends BasicEntity{
    public List<Data> data;

    public class Data {
        public List<Paramter> paramters;
        public List<Product> product;
        public List<Type> type;

        public Data() {
        }
    }

    public class Type {
        public String icon;
        public String id;
        public String name;

        public Type() {
        }
    }

    /**
     * Ints such as back_sec, msg_sec, preview_sec, forceupdate and app_ver sit beside Strings such
     * as def_chid, projurl and the award texts.
     */
    public class Paramter {
        public int actopen;
        public int app_ver;
        public String awardnote;
        public String awardtime;
        public String awardtitle;
        public int back_sec;
        public int clickcount;
        public String def_chid;
        public int forceupdate;
        public String m3u8_hashtime;
        public int msg_sec;
        public int preview_sec;
        public String projurl;
        public int stateupload;

        public Paramter() {
        }
    }

    /**
     * This member Product shadows the same-package Product inside SystemEntity, so Data.product
     * holds day, key and pid entries.
     */
    public class Product {
        public int day;
        public String key;
        public String pid;

        public Product() {
        }
    }
}
