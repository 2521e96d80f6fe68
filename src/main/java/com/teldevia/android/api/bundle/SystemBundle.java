/*
 * BasicBundle subtype for system with device and GCM token; its OS field is spelled os_type, not
 * ostype.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

public class SystemBundle extends BasicBundle{
    public String GCMtoken;
    public String action = "system";
    public String device;
    public String os_type = "android";

}
