/*
 * Polls system memory once a second on a Timer thread through one static instance, logging free
 * megabytes, the percentage free and whether free memory rose since the previous poll.
 */
package com.teldevia.android.obj;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class MemoryMan {
  public interface Listener{
    void freeMem(String memmsg,boolean lowmem, long freemem);
  }
  public static Listener listener;

  public static void start(Activity activity) {
    // stop() clears instance, so each start creates a new MemoryMan with lastFreeMb back at 0 and
    // the first reading shows a rise.
    stop();
    if (instance == null) instance = new MemoryMan(activity);
    instance.timer = new Timer();
    TimerTask timerTask = new TimerTask() {
      @Override public void run() {
        instance.info();
      }
    };
    instance.timer.schedule(timerTask, 1000, 1000);
  }

  public static void stop() {
    if (instance != null && instance.timer != null) {
      instance.timer.cancel();
    }
    instance = null;
  }
  Activity activity;
  Timer timer;

  public MemoryMan(Activity activity) {
    this.activity = activity;
  }

  static MemoryMan instance;
  double lastFreeMb;

  public void info() {
    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
    activityManager.getMemoryInfo(mi);
    // Long division truncates to whole megabytes before widening: 1,572,864,000 bytes gives
    // 1500.0.
    double availableMegs = mi.availMem / 1048576L;
    // DecimalFormat #.## prints at most two decimals, e.g. 37.5 for 1500 of 4000 MB.
    double percentAvail = mi.availMem / (double) mi.totalMem * 100.0;
    //mb
    String s = "memory: (free) " + availableMegs + ", " + (new DecimalFormat("#.##").format(percentAvail)) + " % ";
    boolean isup = lastFreeMb < availableMegs;
    s += (isup) ? "↑" : "↓";
    if(SettingsKt.getMEMORY_LOG())
    MLogKt.log(MemoryMan.class.getSimpleName(),s);
    lastFreeMb = availableMegs;

    if (mi.lowMemory) {
      MLogKt.log(MemoryMan.class.getSimpleName(),"memory: LOW MEMORY!!!",3);
    }

  }

}
