package com.drateza.mucore;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Build facts of the running app: whether it is a debuggable build, and its version name.
 */
public class Tools {

    /**
     * Reads FLAG_DEBUGGABLE of the application that Mapp keeps; false before Mapp.onCreate.
     */
    public static boolean isDebuggable() {
        return Mapp.context != null
                && (Mapp.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
