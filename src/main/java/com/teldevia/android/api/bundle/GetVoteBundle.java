/*
 * BasicBundle subtype for the getvote action whose action value is fixed; its constructor fills
 * account, device and channel, in that argument order.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

public class GetVoteBundle extends BasicBundle {
    public String account;
    public String action = "getvote";
    public String channel;
    public String device;

    public GetVoteBundle(String account, String device, String channel) {
        this.account = account;
        this.device = device;
        this.channel = channel;
    }
}
