/*
 * Pairs a tab's display name with its FunTabEnum; both are fixed in the constructor.
 */
package com.teldevia.android.video;

public class TabBundle {
    public TabBundle(String name, FunTabEnum fte) {
        this.name = name;
        this.fte = fte;
    }

    private String name;
    private FunTabEnum fte;

    public FunTabEnum getFte() {
        return fte;
    }

    public String getName() {
        return name;
    }
}
