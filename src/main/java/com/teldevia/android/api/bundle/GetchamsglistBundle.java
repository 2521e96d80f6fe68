/*
 * BasicBundle subtype for getchamsglist, with a channel id and a join time, both kept as Strings.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

public class GetchamsglistBundle extends BasicBundle {
    public String action = "getchamsglist";
    public String chid;
    public String jointime;
}
