/*
 * BasicBundle subtype for login holding account, password, device, a GCM token and an fb_id, all
 * Strings set directly.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

public class LoginBundle extends BasicBundle{
    public String GCMtoken;
    public String account,password ;
    public String action = "login";
    public String device;
    public String fb_id ;
}
