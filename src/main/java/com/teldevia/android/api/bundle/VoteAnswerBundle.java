/*
 * BasicBundle subtype for voteanswer that names the vote by voteid and the chosen option by
 * votechose, plus account and device.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

public class VoteAnswerBundle extends BasicBundle {
    public String account;
    public String action = "voteanswer";
    public String device;
    public String votechose;
    public String voteid;
}
