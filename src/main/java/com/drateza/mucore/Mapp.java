/*
 * Stores the application context in a static field during onCreate, for use without an Activity.
 */
package com.drateza.mucore;

import android.app.Application;
import android.content.Context;

public class Mapp extends Application {
    public static Context context;
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
