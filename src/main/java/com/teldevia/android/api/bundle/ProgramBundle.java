/*
 * BasicBundle subtype for the program action, carrying only a channel id as a String.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

public class ProgramBundle extends BasicBundle{
    public String action = "program";
    public String chid;
}
