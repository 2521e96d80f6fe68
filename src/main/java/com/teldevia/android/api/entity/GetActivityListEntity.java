/*
 * BasicEntity subtype whose data list holds Data wrappers, each carrying a list of Act_Data
 * activities.
 */
package com.teldevia.android.api.entity;

import com.drateza.obj.entity.BasicEntity;

import java.util.List;

public class GetActivityListEntity extends BasicEntity {
    public List<Data> data;

    public class Data {
        public List<Act_Data> act_data;

        public Data() {
        }
    }
}
