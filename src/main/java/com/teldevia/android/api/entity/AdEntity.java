/*
 * BasicEntity subtype whose data list holds Data items, each with a list of Adver banners and a
 * list of AdverIndex entries; Data is a non-static inner class.
 */
package com.teldevia.android.api.entity;

import com.sky.twgpub.ad_player.Adver;
import com.sky.twgpub.ad_player.AdverIndex;
import com.drateza.obj.entity.BasicEntity;

import java.util.List;

public class AdEntity extends BasicEntity{
    public List<Data> data;

    public class Data {
        public List<Adver> banner;
        public List<AdverIndex> index;

        public Data() {
        }
    }
}
