/*
 * BasicEntity subtype whose data entries hold an int status and mood maps; each map has an id, a
 * plain and a done icon String, and Mood_items each holding one url.
 */
package com.teldevia.android.api.entity;

import com.drateza.obj.entity.BasicEntity;

import java.util.List;

public class MoodmapsEntity extends BasicEntity {
    public List<Data> data;

    public class Data {
        public List<Mood_maps> mood_maps;
        public int status;

        public Data() {
        }
    }

    public class Mood_maps {
        public String mood_icon;
        public String mood_icon_done;
        public String mood_id;
        public List<Mood_items> mood_items;

        public Mood_maps() {
        }
    }

    public class Mood_items {
        public String mood_url;

        public Mood_items() {
        }
    }
}
