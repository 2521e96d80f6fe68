/*
 * BasicEntity subtype whose data entries describe votes: title, content, id, status and start and
 * end times as Strings.
 */
package com.teldevia.android.api.entity;

import com.drateza.obj.entity.BasicEntity;

import java.util.List;

public class GetVoteEntity extends BasicEntity {
    public List<Data> data;

    public class Data {
        public List<Box> votechosebox;
        public String votecontent;
        public String voteendtime;
        public String voteid;
        public String votestarttime;
        public String votestatus;
        public String votetitle;

        public Data() {
        }
    }

    /**
     * One selectable option of a vote, kept as a single String; Data.votechosebox lists them.
     */
    public class Box {
        public String option;

        public Box() {
        }
    }
}
