/*
 * Address kinds that ChannelApi.urlType tells apart; NON means the address is empty or matched
 * nothing.
 */
package com.drateza.mucore.api;

public enum UrlType {
    _360, VOD, LIVE, LIVE_R, NON
}
