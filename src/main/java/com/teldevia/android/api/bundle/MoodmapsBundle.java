/*
 * BasicBundle subtype for moodmaps with a device field; account defaults to the literal user.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

public class MoodmapsBundle extends BasicBundle {
    public String account = "user";
    public String action = "moodmaps";
    public String device;
}
