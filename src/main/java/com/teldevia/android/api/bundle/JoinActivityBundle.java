/*
 * BasicBundle subtype for join_activity with account, device, activity id and serial; act_upinfo
 * is an org.json JSONArray, not a typed list.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

import org.json.JSONArray;

public class JoinActivityBundle extends BasicBundle{
    public String account;
    public String act_id;
    public String act_sn;
    public JSONArray act_upinfo;
    public String action = "join_activity";
    public String device;
    public String ostype = "Android";
}
