/*
 * Request body for RecordMgr's batched click upload: action "record", the account name, and at
 * most three clicks.
 */
package com.teldevia.android.record;

import com.drateza.obj.bundle.BasicBundle;

import java.util.List;

public class RecordBundle extends BasicBundle {

    public String action = "record";
    public String account;
    public List<Click> click_array;
	
}
