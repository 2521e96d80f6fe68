/*
 * BasicBundle subtype for get_activitylist carrying account and device; action and ostype come
 * preset, with ostype in lowercase android.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

public class GetActivityListBundle extends BasicBundle {
    public String account;
    public String action = "get_activitylist";
    public String device;
    public String ostype = "android";
}
