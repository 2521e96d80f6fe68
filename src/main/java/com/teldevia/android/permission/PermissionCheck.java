/*
 * Calls onGranted when one permission is already held, and otherwise asks the system for it.
 */
package com.teldevia.android.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 請求權限
 */
public abstract class PermissionCheck {
    public void check(Activity activity, String permission, int requestCode) {
        // Before Android 6.0 permissions are granted at install, so onGranted runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onGranted();
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            onGranted();
        } else {
            // The user's answer goes to the activity's onRequestPermissionsResult with
            // requestCode. Nothing here calls onGranted then.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
    protected abstract void onGranted();
}
