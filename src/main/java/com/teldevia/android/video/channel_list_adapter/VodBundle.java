/*
 * Holds the request parameters for the VOD list call, with action set to all_vod.
 */
package com.teldevia.android.video.channel_list_adapter;

import com.drateza.obj.bundle.BasicBundle;

public class VodBundle extends BasicBundle {
    public String action = "all_vod";
}
