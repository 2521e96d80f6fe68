package org.raltarex.istw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.drateza.obj.KHttpGetString;
import com.drateza.obj.KHttpPost;
import com.drateza.obj.KHttpPostString;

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

    /** The HTTP helpers answer null, as for an empty reply, when the host can't be reached. */
    @Test
    public void httpHelpers_answerNullWhenOffline() throws Exception {
        String url = "http://127.0.0.1:1/";
        assertNull(new KHttpGetString(url).execute().get(20, TimeUnit.SECONDS));
        assertNull(new KHttpPost<>(url, new ContentValues(), DATA.class).execute().get(20, TimeUnit.SECONDS));
        assertNull(new KHttpPostString(url, new ContentValues()).execute().get(20, TimeUnit.SECONDS));
    }
}
