/*
 * BasicEntity subtype whose data entries carry a single status, kept as a String rather than an
 * int.
 */
package com.teldevia.android.api.entity;

import com.drateza.obj.entity.BasicEntity;

import java.util.List;

public class StatusEntity extends BasicEntity {
    public List<Data> data;

    public class Data {
        public String status;

        public Data() {
        }
    }
}
