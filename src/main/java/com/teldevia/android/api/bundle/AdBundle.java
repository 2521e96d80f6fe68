/*
 * BasicBundle subtype with action preset to adlist and ostype preset to Android.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

public class AdBundle extends BasicBundle{
    public String action = "adlist";
    public String ostype = "Android";
}
