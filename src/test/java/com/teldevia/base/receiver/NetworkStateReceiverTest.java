package com.teldevia.base.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkStateReceiverTest {

    private List<Boolean> registerAndReport(Context context) {
        final List<Boolean> reports = new ArrayList<>();
        NetworkStateReceiver receiver = new NetworkStateReceiver(context) {
            @Override
            public void onNetworkChange(NetworkInfo networkInfo, boolean isConnected) {
                reports.add(isConnected);
            }
        }.register("test");
        shadowOf(Looper.getMainLooper()).idle();
        receiver.unregister("test");
        return reports;
    }

    /** Registering reports the current state once: connected, then (network gone) not connected. */
    @Test
    public void register_reportsTheCurrentState() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(List.of(true), registerAndReport(context));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(List.of(false), registerAndReport(context));
        assertEquals(false, NetworkStateReceiver.isConnectedInternet(context));
    }
}
