/*
 * Counts clicks in a private "click" preference file and signals when the count reaches a stored
 * maximum, which setMax writes and add reads through getMax.
 */
package com.sky.twgpub;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldevia.base.MLogKt;

/**
 * Manage click count,
 * Reset click count when count >= max
 */
public class ChannelClickMan {

  public static boolean add(Context cx) {
    SharedPreferences sp = cx.getSharedPreferences("click", cx.MODE_PRIVATE);
    int c = sp.getInt("click", 0) + 1;
    int max = getMax(cx);
    MLogKt.log(ChannelClickMan.class.getSimpleName(), "click count: " + c + " /max: " + max);
    // With max 10, calls one to nine store 1 to 9 and return false; the tenth stores 0 and returns
    // true.
    if (c >= max) {
      sp.edit().putInt("click", 0).commit();
      return true;
    } else {
      sp.edit().putInt("click", c).commit();
      return false;
    }
  }

  public static void setMax(Context cx, int max) {
    // Zero becomes 10, the default getMax also returns.
    if (max == 0) max = 10;
    SharedPreferences sp = cx.getSharedPreferences("click", cx.MODE_PRIVATE);
    sp.edit().putInt("max", max).commit();
  }

  public static int getMax(Context cx) {
    SharedPreferences sp = cx.getSharedPreferences("click", cx.MODE_PRIVATE);
    return sp.getInt("max", 10);
  }
}
