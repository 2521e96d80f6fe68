/*
 * Implements press-back-twice-to-exit with one static timestamp shared by every caller.
 */
package com.teldevia.android.obj;

import android.content.Context;

import com.teldevia.android.R;
import com.teldevia.base.KBaseActivityKt;

public class ExitMgr {
    private static long lastBackTime = 0;

    /**
     * 按一次顯示提示 再按一次退出
     *
     * @return true:可以退出
     */
    public static boolean exit(Context context) {
        long now = System.currentTimeMillis();
        // A press more than 1500 ms after the recorded one only shows the hint; e.g. presses at
        // 10000 and 11000 ms return false then true, and a true result leaves the timestamp
        // unchanged.
        if (now - lastBackTime > 1500) {
            lastBackTime = now;
            try {
                KBaseActivityKt.toast(context, R.string.pls_back_again_exit);
            } catch (Exception e) {
                KBaseActivityKt.toast(context, "再按一次退出 app");
            }
            return false;
        }
        return true;
    }
}
