/*
 * Plain data for a channel's coin rule: required gold and point amounts, a lock mode, and start
 * and end time strings.
 */
package com.teldevia.android.coin;

public class Coin {
    public String channelId;
    public String channelName;
    public int gold_coin;
    public int point_coin;
    public int coin_lock;
    public String start_time;
    public String end_time;
}
