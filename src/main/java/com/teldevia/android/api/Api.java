/*
 * Picks the server base URL from string resources; setting IS_HOST_TEST switches later getHost
 * calls to the test host.
 */
package com.teldevia.android.api;

import android.content.Context;

import com.teldevia.android.R;

public class  Api {

    public static boolean IS_HOST_TEST = false;

    public static String getHost(Context context) {
        return context.getString(IS_HOST_TEST ? R.string.host_test : R.string.host);
    }
}
