/*
 * BasicEntity subtype whose data entries carry only an int status.
 */
package com.teldevia.android.api.entity;

import com.drateza.obj.entity.BasicEntity;

import java.util.List;

public class VoteAnswerEntity extends BasicEntity {
    public List<Data> data;

    public class Data {
        public int status;

        public Data() {
        }
    }
}
