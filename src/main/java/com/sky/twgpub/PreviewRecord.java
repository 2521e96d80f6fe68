/*
 * Keeps reward end times as formatted date strings in a private "preview" preference file. Each is
 * stored under a channel id, or under one shared key when the watch-all setting is on. add stores
 * an end time a number of minutes from now. getEnd turns a stored time back into remaining seconds
 * and deletes records that have too little time left. The same file also holds a current channel
 * id and a last preview seconds value. Every method reaches the file through sp(), so appContext
 * must be set first.
 */
package com.sky.twgpub;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Manage watch record's end time
 * const format : ("yyyy/MM/dd HH:mm:ss")
 */
public class PreviewRecord {
  /**
   * add formats with this pattern and getEnd parses with it, so changing it makes existing records
   * fail to parse, and getEnd then returns null.
   */
  static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
  public static Context appContext;

  public static SharedPreferences sp() {
    try {
      // Any exception, such as appContext not yet being set, gives null instead of throwing.
      return appContext.getSharedPreferences("preview", Context.MODE_PRIVATE);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Add a watch record
   */
  public static ContentValues add(String channelId, int minutes, String from) {
    // one shared record for all channels
    if (SettingsKt.getON_GET_REWARD_WATCH_ALL()) {
      channelId = "all";
    }

    // store the end time, overwriting any existing record
    int sec = minutes * 60;
    // With minutes 3, sec is 180 and the stored string is the local time 180 seconds from now, cut
    // to whole seconds.
    long secIn = System.currentTimeMillis() / 1000 + sec;
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(secIn * 1000);
    String str = dateFormat.format(c.getTime());
    sp().edit().putString(channelId, str).commit();

    MLogKt.log("PreviewRecord",
      "" + "PreviewRecord add record end time:" + str + ", sec:" + sec + ", from " + from, 2);

    // The row holds the seconds granted and the end-time string just stored.
    ContentValues row = new ContentValues();
    row.put("sec", sec);
    row.put("time", str);
    return row;
  }

  public static void remove(String channelId) {
    SharedPreferences sp = sp();
    if (sp == null) return;

    // one shared record for all channels
    if (SettingsKt.getON_GET_REWARD_WATCH_ALL()) {
      channelId = "all";
    }

    sp.edit().remove(channelId).commit();
  }

  public static void setCurrentChannelId(String chi) {
    SharedPreferences sp = sp();
    if (sp == null) return;

    // one shared record for all channels
    if (SettingsKt.getON_GET_REWARD_WATCH_ALL()) {
      chi = "all";
    }

    sp.edit().putString("currentch", chi).commit();
  }

  public static String getCurrentChannelId() {
    SharedPreferences sp = sp();
    if (sp == null) return "";

    // Gives an empty string when no current channel was stored.
    String chi = sp.getString("currentch", "");
    return chi;
  }

  public static ContentValues getEnd(String channelId, int previewSec) {
    // one shared record for all channels
    if (SettingsKt.getON_GET_REWARD_WATCH_ALL()) {
      channelId = "all";
    }

    SharedPreferences sp = sp();
    if (sp == null) return null;

    String s = sp.getString(channelId, "");
    if (s.isEmpty()) {
      MLogKt.logw("PreviewRecord", "無獎勵時間記錄");
      return null;
    }
    Date d = null;
    try {
      d = dateFormat.parse(s);
    } catch (ParseException e) {
      e.printStackTrace();
      return null;
    }

    // 剩餘秒數，計算方法：記錄裡的 end time, 轉換為秒數，減去目前時間的秒數
    Calendar c = Calendar.getInstance();
    long nowInSec = c.getTimeInMillis() / 1000;
    c.setTime(d);
    // A stored end of 12:05:00 checked at 12:00:30 gives sec 270; an end time already past gives a
    // negative value.
    int sec = (int) (c.getTimeInMillis() / 1000 - nowInSec);

    // 如果剩餘秒數 > preview_sec 才視為有獎勵
    MLogKt.logd("PreviewRecord", "" + sec + ", preview_sec " + previewSec + ", 如果剩餘秒數 > preview_sec 才視為有獎勵");
    // With previewSec 60, a sec of 270 returns a row; 60 or less deletes the record, so later
    // calls also return null.
    if (sec > previewSec) {
      ContentValues row = new ContentValues();
      row.put("sec", sec);
      row.put("time", s);
      MLogKt.logw("PreviewRecord", "" + sec + ", " + s);
      return row;
    } else {
      MLogKt.loge("PreviewRecord", "");
      sp.edit().remove(channelId).commit();
      return null;
    }
  }

  public static void clear() {
    SharedPreferences sp = sp();
    if (sp == null) return;
    sp.edit().clear().commit();
  }

  public static void setLastPreviewSec(int sec) {
    // Uses its own key in the same file, so clear() removes this value too.
    sp().edit().putInt("", sec).commit();
  }

  public static int getLastPreviewSec(int def) {
    // Returns def when no value has been stored.
    return sp().getInt("", def);
  }

  public static void clearLastPreviewSec() {
    sp().edit().remove("").commit();
  }
}
