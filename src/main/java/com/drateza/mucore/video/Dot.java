/*
 * Lists the dot colours, with NON meaning no dot at all.
 */
package com.drateza.mucore.video;

public enum Dot {
    GREEN,
    RED,
    YELLOW,
    WHITE,
    PURPLE,
    NON     // non-dot
}
