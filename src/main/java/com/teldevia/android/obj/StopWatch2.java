/*
 * Counts down whole seconds on a java.util.Timer and hands each remaining value to subclasses. set
 * resets both counters, cancels any earlier timer and schedules a task that fires every second
 * after a one-second delay. Each firing decrements the count, logs in debuggable builds, records
 * PREVIEW progress and calls onTick. At zero or below it cancels the timer and calls onFinish. The
 * callbacks run on the timer's thread.
 */
package com.teldevia.android.obj;

import android.content.Context;

import com.sky.twgpub.PreviewRecord;
import com.teldevia.Cons;
import com.teldevia.base.MLogKt;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public abstract class StopWatch2  {
    /**
     * Only the timer from the latest set stays scheduled, since stop and each new set cancel it.
     */
    Timer timer;

    /** 剩餘時間(s) */
    int remainingSec;
    /** 總時間(s) */
    int totalSec;

    String lastTickTime;

    String endTime;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public enum RunType{
        REWARD,
        PREVIEW
    }
    RunType runType;

    protected abstract void onTick(int remainingSec);

    protected abstract void onFinish(RunType runType);

    public void set(Context context, int second, RunType runType) {
        this.runType = runType;
        MLogKt.loge("StopWatch2", "dex master StopWatch2 set " + second + ", status: " +
            runType.name());
        remainingSec = second;
        totalSec = second;
        // Cancelling first makes a repeated set restart the countdown, rather than run two tasks
        // that both decrement remainingSec.
        if (timer != null) timer.cancel();

        // 紀錄結束時間
        if (Cons.isDebuggable) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, remainingSec);
            Date date = calendar.getTime();
            endTime = timeFormat.format(date);
        }

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The count drops before any check. set with 90 gives ticks 89 down to 0 and
                // finishes after about 90 seconds. set with 0 still waits one second, then
                // finishes at -1.
                remainingSec--;
                if (Cons.isDebuggable) {
                    Calendar calendar = Calendar.getInstance();
                    Date date = calendar.getTime();
                    lastTickTime = timeFormat.format(date);
                    String msg = "StopWatch2 run " + remainingSec + " / " + totalSec + " (" + lastTickTime + " / " + endTime + ") RunType: " +
                        runType.name();
                    // The debug log runs every tick for the last 10 seconds and every 10 seconds
                    // up to 60. Above 60 it logs once per whole minute, so 120 logs a two-minute
                    // note.
                    if (remainingSec <= 60) {
                        if (remainingSec <= 10) {
                            MLogKt.loge("StopWatch2", msg);
                        } else {
                            if (remainingSec % 10 == 0) MLogKt.loge("StopWatch2", msg);
                        }
                    } else {
                        if (remainingSec % 60 == 0) {
                            msg += " (還有 "+(remainingSec/60)+" 分鐘)";
                            msg += " 過了一分鐘, 對印度的影響來說, 印度則是少了60秒...";
                            MLogKt.loge("StopWatch2", msg);
                        }
                    }
                }
                // PREVIEW runs save the remaining count every 10 seconds, including the final 0.
                if (runType == RunType.PREVIEW && remainingSec % 10 == 0) {
                    String info = "dexter runSec= " + remainingSec + " ["+ runType.name() + "]";
                    PreviewRecord.setLastPreviewSec(remainingSec);
                }
                onTick(remainingSec);
                if (remainingSec <= 0) {
                    // Cancelling before onFinish stops this task from firing again, even if
                    // onFinish calls set.
                    stop();
                    onFinish(runType);
                }
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }
    public void stop(){
        if (timer != null) timer.cancel();
    }

}
