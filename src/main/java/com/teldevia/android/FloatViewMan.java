/*
 * Binds a floating-view manager to an activity, creating the FloatVideoView only when sharedVideo
 * is null and disabling one that is already floating.
 */
package com.teldevia.android;

import android.app.Activity;

import teldevia.com.floating_view.FloatMan;

public class FloatViewMan extends FloatMan {

    public FloatViewMan(Activity activity) {
        this.activity = activity;
        if (sharedVideo == null) {
            sharedVideo = new FloatVideoView(activity);
        } else if (sharedVideo.isFloating()) {
            disableFloat("FloatMan init");
        }

    }
}
