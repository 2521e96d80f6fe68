package com.teldevia;

/**
 * Static bridge to the main screen currently shown. MainActivity sets it on resume and clears it
 * on pause; while none is set every call does nothing.
 */
public class MainActivityCall {
    private static MainActivityInterface mainActivityInterface;

    public static void setMainActivityInterface(MainActivityInterface mainActivityInterface) {
        MainActivityCall.mainActivityInterface = mainActivityInterface;
    }

    public static void currentStreamType(String type) {
        if (mainActivityInterface != null) {
            mainActivityInterface.currentStreamType(type);
        }
    }

    public static void debugMessageSnackBar(String msg) {
        if (mainActivityInterface != null) {
            mainActivityInterface.debugMessageSnackBar(msg);
        }
    }

    public static void startMuVideo() {
        if (mainActivityInterface != null) {
            mainActivityInterface.startMuVideo();
        }
    }

    public static void snackMsg(String msg) {
        if (mainActivityInterface != null) {
            mainActivityInterface.snackMsg(msg);
        }
    }
}
