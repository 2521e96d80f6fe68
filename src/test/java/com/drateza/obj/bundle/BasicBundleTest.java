/*
 * Checks that BasicBundle.getUrl writes each public field of a subclass as a name=value pair
 * joined by '&'. It does so by parsing the result back and comparing it with the expected map.
 */
package com.drateza.obj.bundle;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs under the plain Application class instead of the app's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasicBundleTest {

    /** Written like the app's inner-class bundles (QrCodeLoginApi.QCLBundle): it holds this$0. */
    class InnerBundle extends BasicBundle {
        public String action = "record";
        /**
         * Left null, so the expected pair carries an empty value.
         */
        public String account;
        /**
         * Already percent-encoded; the expected value is the same text, so getUrl adds no encoding
         * of its own.
         */
        public String datetime = "2020-01-02%2003:04:05";
        public int chid = 7;
        /**
         * A list is expected as JSON array text.
         */
        public List<String> click_array = Arrays.asList("a", "b");
    }

    /** The backend splits on '&' and the first '='. */
    @Test
    public void getUrl_givesEachPublicFieldAsTheBackendReadsIt() {
        Map<String, String> params = new HashMap<>();
        for (String pair : new InnerBundle().getUrl().split("&")) {
            int i = pair.indexOf('=');
            params.put(pair.substring(0, i), pair.substring(i + 1));
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("action", "record");
        expected.put("account", "");
        expected.put("datetime", "2020-01-02%2003:04:05");
        expected.put("chid", "7");
        expected.put("click_array", "[\"a\",\"b\"]");
        // Whole maps are compared, so no extra pair such as this$0 may appear.
        assertEquals(expected, params);
    }
}
