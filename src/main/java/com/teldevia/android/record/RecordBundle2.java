/*
 * Request body for RecordSender uploads: action "record_new", a device id, the fixed OS type
 * "Android", and a list of records.
 */
package com.teldevia.android.record;

import com.drateza.obj.bundle.BasicBundle;

import java.util.List;

public class RecordBundle2 extends BasicBundle {

    public String action = "record_new";
    public String device;
    public String ostype = "Android";
    public List<Record> records;

}
