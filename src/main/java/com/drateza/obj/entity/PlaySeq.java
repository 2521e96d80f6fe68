package com.drateza.obj.entity;

/**
 * Order in which a channel's P2P and M3U8 (http) sources are tried.
 */
public enum PlaySeq {
    P2P_ONLY,
    M3U8_ONLY,
    P2P_FIRST,
    M3U8_FIRST
}
