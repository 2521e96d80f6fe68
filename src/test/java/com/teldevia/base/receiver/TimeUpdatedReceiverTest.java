package com.teldevia.base.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeUpdatedReceiverTest {
    private int ticks;
    private int unregistered;

    private TimeUpdatedReceiver register(Context context, boolean stack) {
        return new TimeUpdatedReceiver(context) {
            @Override
            protected void onTimeUpdated() {
                ticks++;
            }
        }.register("test", stack, new TimeUpdatedReceiver.OnUnregisterListener() {
            @Override
            public void onUnregister() {
                unregistered++;
            }
        });
    }

    private void tick(Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each minute tick reaches every receiver; unRegisterStack stops and reports only the stacked ones. */
    @Test
    public void unRegisterStack_unregistersTheStackedReceivers() {
        Context context = RuntimeEnvironment.getApplication();
        register(context, true);
        register(context, true);
        TimeUpdatedReceiver unstacked = register(context, false);
        tick(context);
        assertEquals(3, ticks);

        TimeUpdatedReceiver.unRegisterStack();
        assertEquals(2, unregistered);
        tick(context);
        assertEquals(4, ticks);

        unstacked.unregister(true);
        TimeUpdatedReceiver.unRegisterStack();
        assertEquals(3, unregistered);
    }
}
