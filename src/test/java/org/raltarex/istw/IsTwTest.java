package org.raltarex.istw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
public class IsTwTest {

    /** The IP host (setting get_ip_url, served by the backend stand-in) answers country "Taiwan". */
    @Test
    public void exec_reportsTaiwanFromTheIpHostAnswer() throws Exception {
        backend.BackendServer.start();
        final List<Object[]> answers = new ArrayList<>();
        new IsTw(RuntimeEnvironment.getApplication(), new IsTwListener() {
            @Override
            public void onResponse(DATA result, boolean isTW) {
                answers.add(new Object[]{result, isTW});
            }
        }).exec(false);
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.size());
        assertTrue((Boolean) answers.get(0)[1]);
        assertEquals("TW", ((DATA) answers.get(0)[0]).getCountryCode());
    }
}
