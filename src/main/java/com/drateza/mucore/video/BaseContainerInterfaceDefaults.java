package com.drateza.mucore.video;

import android.view.View;

/**
 * Static no-op bodies matching the defaults of baseContainerInterface.
 */
public final class BaseContainerInterfaceDefaults {
    public static void $default$onClick(baseContainerInterface _this, View v) {
    }

    public static void $default$release(baseContainerInterface _this) {
    }

    public static void $default$resumePlay(baseContainerInterface _this) {
    }
}
