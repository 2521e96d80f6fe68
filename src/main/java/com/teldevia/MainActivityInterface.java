package com.teldevia;

/**
 * What the main screen offers to parts (the play service, ...) that do not hold it.
 */
public interface MainActivityInterface {
    void currentStreamType(String type);

    void debugMessageSnackBar(String msg);

    void snackMsg(String msg);

    void startMuVideo();
}
