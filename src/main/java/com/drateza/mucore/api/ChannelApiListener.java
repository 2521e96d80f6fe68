/*
 * Receives the results of ChannelApi.getChannels: a success flag and the groups.
 */
package com.drateza.mucore.api;

import java.util.List;

public interface ChannelApiListener {
    public void done(boolean isSuccess, List<KMuGroup> list) ;
}
