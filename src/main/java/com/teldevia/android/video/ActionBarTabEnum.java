package com.teldevia.android.video;

/**
 * Tabs of the action bar: live TV, radio, video on demand and the 360 video list.
 */
public enum ActionBarTabEnum {
    TV,
    RADIO,
    VOD,
    _360
}
