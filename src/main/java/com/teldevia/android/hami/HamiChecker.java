package com.teldevia.android.hami;

import com.teldevia.base.MLogKt;

/**
 * The older form of the Hami subscription check: exec runs the check of KHamiChecker and reports
 * its answer through onHamiChecked.
 */
public abstract class HamiChecker {

    protected abstract void onHamiChecked(boolean isHami);

    public void exec(final String from) {
        new KHamiChecker() {
            @Override
            public void isHami(boolean isHami) {
                MLogKt.logv(HamiChecker.class.getSimpleName(), "checked from " + from + ": " + isHami);
                onHamiChecked(isHami);
            }
        }.check();
    }
}
