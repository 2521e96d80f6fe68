/*
 * Response shape for the VOD list call. Data entries hold groups, groups hold lists, and lists
 * hold videos. VodApi reads only the first data entry and drops lists without videos.
 */
package com.teldevia.android.video.channel_list_adapter;

import com.drateza.obj.entity.BasicEntity;

import java.util.List;

public class VodEntity extends BasicEntity {
    public List<Data> data;

    public class Data {
        public List<VodGroup> groups;
    }

    public class VodGroup {
        public int id;
        public String name;
        public String icon;
        public List<VodList> lists;
    }

    public class VodList {
        public int id;
        public String name;
        public String icon;
        public List<VodVideo> videos;
    }

    public class VodVideo {
        public String fid;
        public String name;
        public String icon;
        public String url;
        /**
         * A video with auth 0 gets the free flag in VodItemAdapter.
         */
        public int auth;
        public String episode;
    }
}
