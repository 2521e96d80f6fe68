/*
 * BasicBundle subtype for appstate whose constructor takes device, account, channel and version in
 * that order. Here chid is an int, unlike the String chid of other bundles, and ostype is preset
 * to Android.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

public class StatusUploadBundle extends BasicBundle {
    public String account;
    public String action = "appstate";
    public int chid;
    public String device;
    public String ostype = "Android";
    public String ver;

    public StatusUploadBundle(String device, String account, int chid, String ver) {
        this.device = device;
        this.account = account;
        this.chid = chid;
        this.ver = ver;
    }
}
