/*
 * BasicEntity subtype whose data entries each hold a list of same-package Product items.
 */
package com.teldevia.android.api.entity;

import com.drateza.obj.entity.BasicEntity;

import java.util.List;

public class MallEntity extends BasicEntity{
    public List<Data> data;

    public class Data {
        public List<Product> product;

        public Data() {
        }
    }
}
