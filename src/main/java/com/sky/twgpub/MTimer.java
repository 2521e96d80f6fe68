/*
 * Counts down whole seconds on a java.util.Timer thread and calls the subclass's onTimeout when
 * the count reaches zero. Calling set while a task exists restarts that countdown instead of
 * starting a second timer. stop cancels the timer and clears the task, so the next set builds a
 * new one.
 */
package com.sky.twgpub;

import android.content.Context;

import com.teldevia.base.MLogKt;

import java.util.Timer;
import java.util.TimerTask;

public abstract class MTimer {

  Timer timer;
  MTask task;
  public int delaySec;

  public MTimer(Context cx) {}

  /**
   * set timer
   */
  public void set(int delaySec) {
    this.delaySec = delaySec;

    if (task != null) {
      task.resetCountdown();
    } else {
      timer = new Timer();
      // The first tick runs at once and already takes one second off, so set(5) times out about
      // four seconds after the call.
      timer.schedule(task = new MTask(this.delaySec), 0, 1000);// run at once, every 1 sec
    }
  }

  class MTask extends TimerTask {
    int sec;

    public MTask(int sec) {
      this.sec = sec;
    }
    void resetCountdown() { this.sec = delaySec; }

    @Override
    public void run() {
      if (--sec % 10 == 0) {
        MLogKt.log(MTimer.class.getSimpleName(), MTimer.class.getSimpleName() + " sec:" + sec, 1);
      }

      // stop clears the task before onTimeout runs, so onTimeout can call set to start a new
      // countdown.
      if (sec <= 0) {
        stop();
        onTimeout();
      }
    }
  }

  protected abstract void onTimeout();

  /**
   * stop timer
   */
  public void stop() {
    if (timer != null) timer.cancel();
    task = null;
  }
}
