/*
 * Identifies each tab's kind; TabRecycler uses CHANNEL and PROGRAM.
 */
package com.teldevia.android.video;

public enum FunTabEnum {
    CHANNEL,
    MALL,
    TALK,
    PROGRAM
}
