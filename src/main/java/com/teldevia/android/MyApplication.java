package com.teldevia.android;

import android.content.Context;

import com.drateza.mucore.Mapp;
import com.facebook.FacebookSdk;
import com.sky.twgpub.PreviewRecord;
import com.teldevia.android.tools.SPman;

/**
 * The app's Application: keeps the application context for the static stores (SPman,
 * PreviewRecord) and starts the Facebook SDK, whose login and profile calls need it initialised.
 */
public class MyApplication extends Mapp {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        SPman.appContext = appContext;
        PreviewRecord.appContext = appContext;

        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(appContext);
    }
}
