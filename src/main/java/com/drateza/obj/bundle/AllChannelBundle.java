package com.drateza.obj.bundle;

/**
 * Request of the whole channel list (groups with their channels), answered as ChannelEntity.
 */
public class AllChannelBundle extends BasicBundle {
    public String action = "all_channel";
}
