/*
 * BasicBundle subtype for storeinfo with an sid and an int page that starts at 1.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

public class MallBundle extends BasicBundle{
    public String action = "storeinfo";
    public int page = 1;
    public String sid;
}
