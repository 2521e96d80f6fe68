/*
 * Wraps a Unix time in seconds as text, either given or read from the current clock.
 */
package com.teldevia.android.record;

public class UnixTime {

    public String unix;

    public UnixTime(String unix) {
        this.unix = unix;
    }

    public UnixTime() {
        this.unix = String.valueOf(System.currentTimeMillis()/1000);
    }
}
