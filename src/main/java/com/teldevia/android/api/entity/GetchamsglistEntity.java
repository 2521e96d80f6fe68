/*
 * BasicEntity subtype whose data entries pair an int status with a list of Channelmsg items.
 */
package com.teldevia.android.api.entity;

import com.drateza.obj.entity.BasicEntity;

import java.util.List;

public class GetchamsglistEntity extends BasicEntity {
    public List<Data> data;

    public class Data {
        public List<Channelmsg> channelmsg;
        public int status;

        public Data() {
        }
    }

    /**
     * One channel message: sender user id, nickname and device, text, type and datetime, with
     * issysmsg and iseditmsg as int flags.
     */
    public class Channelmsg {
        public String datetime;
        public String device;
        public int iseditmsg;
        public int issysmsg;
        public String msg;
        public String msgtype;
        public String nickname;
        public String userid;

        public Channelmsg() {
        }
    }
}
