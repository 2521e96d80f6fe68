/*
 * Double-back-to-exit check built on one shared static timestamp: a call more than 1500 ms after
 * the last prompt shows a toast and returns false; a quicker repeat returns true.
 */
package com.sky.twgpub.obj;

import android.content.Context;

import com.sky.twgpub.R;
import com.teldevia.base.KBaseActivityKt;

public class ExitMgr {
	private static long lastBackPressTime = 0;

	public static boolean exit(Context context) {
		long curTime = System.currentTimeMillis();
		if(curTime - lastBackPressTime > 1500) {
			lastBackPressTime = curTime;
			KBaseActivityKt.toast(context, R.string.pls_back_again_exit);
			return false;
		}
		else
			return true;
	}
}
