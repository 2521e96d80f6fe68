/*
 * BasicBundle subtype for sendchamsg describing one channel message: channel, text, type,
 * nickname, account, device and a datetime String, with ostype preset lowercase.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

public class SendchamsgBundle extends BasicBundle{
    public String account;
    public String action = "sendchamsg";
    public String chid;
    public String datetime;
    public String device;
    public String msg;
    public String msgtype;
    public String nickname;
    public String ostype = "android";
}
