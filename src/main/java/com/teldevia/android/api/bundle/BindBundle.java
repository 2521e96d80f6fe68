/*
 * BasicBundle subtype for the bindacc action, pairing an account with an fb_id, both set directly.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

public class BindBundle extends BasicBundle{
    public String action = "bindacc";
    public String account;
    public String fb_id;
}
