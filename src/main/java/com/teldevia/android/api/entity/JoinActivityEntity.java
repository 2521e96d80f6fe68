/*
 * BasicEntity subtype whose data entries hold an int status with user_id and user_pw Strings.
 */
package com.teldevia.android.api.entity;

import com.drateza.obj.entity.BasicEntity;

import java.util.List;

public class JoinActivityEntity extends BasicEntity {
    public List<Data> data;

    public class Data {
        public int status;
        public String user_id;
        public String user_pw;

        public Data() {
        }
    }
}
