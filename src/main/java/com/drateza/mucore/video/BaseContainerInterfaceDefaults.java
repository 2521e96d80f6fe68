/*
 * Holds static methods with empty bodies that mirror baseContainerInterface's default onClick,
 * release and resumePlay.
 */
package com.drateza.mucore.video;

import android.view.View;

public final class BaseContainerInterfaceDefaults {
    public static void onClick(baseContainerInterface c, View v) {
    }

    public static void release(baseContainerInterface c) {
    }

    public static void resumePlay(baseContainerInterface c) {
    }
}
