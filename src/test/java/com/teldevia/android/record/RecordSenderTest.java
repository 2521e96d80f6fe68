/*
 * Checks the record_new requests that RecordSender makes, as the test backend receives them. It
 * covers a channel's click record handed over by RecordMgr2's listener and the app-open record
 * with its callback. It also covers the tidying of stored click strings that RecordMgr2 writes to
 * the record_channel preferences file. AppHost pumps the app until a condition holds or the time
 * runs out.
 */
package com.teldevia.android.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldevia.android.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import teldevia.com.play_module.ItemType;
import teldevia.com.play_module.RecordMgr2;

/** The record_new requests as the backend receives them. */
@RunWith(RobolectricTestRunner.class)
public class RecordSenderTest {

    private static JsonObject lastRecord() {
        // Takes the latest record_new request and checks it carries exactly one record; the caller
        // must have waited for at least one, or get fails on an empty list.
        List<Map<String, String>> sent = BackendServer.start().requests("record_new");
        Map<String, String> q = sent.get(sent.size() - 1);
        assertEquals("Android", q.get("ostype"));
        JsonArray records = JsonParser.parseString(q.get("records")).getAsJsonArray();
        assertEquals(1, records.size());
        return records.get(0).getAsJsonObject();
    }

    @Test
    public void channelClickAndOpenRecords() throws Exception {
        AppHost host = AppHost.start();
        // Clears earlier requests, so the wait below only sees this test's record_new.
        BackendServer.start().reset();
        Context ctx = Robolectric.buildActivity(Activity.class).setup().get();

        // RecordMgr2 hands over "<click time>,<seconds>,<name>" strings of a channel
        RecordSender.init(ctx, true);
        RecordMgr2.recordMgrListener.sendRecord("101", Collections.singleton("_1700000000,45,新聞台"), ItemType.VIDEO);
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> !BackendServer.start().requests("record_new").isEmpty()));
        JsonObject click = lastRecord();
        assertEquals("ch_click", click.get("actkey").getAsString());
        assertEquals("101", click.get("itemid").getAsString());
        JsonObject act = click.getAsJsonArray("act_data").get(0).getAsJsonObject();
        // The leading _ of the click time is gone in act_data: key 1700000000 and value 45 come
        // from _1700000000,45,新聞台.
        assertEquals("1700000000", act.get("key").getAsString());
        assertEquals("45", act.get("value").getAsString());

        // "app opened": one clickunix entry with the time now, and the server's verdict
        Boolean[] sent = {null};
        long now = System.currentTimeMillis() / 1000;
        RecordSender.sendOpenApp(ctx, ok -> sent[0] = ok);
        assertTrue(host.runUntil(Duration.ofSeconds(20), () -> sent[0] != null));
        JsonObject open = lastRecord();
        assertEquals("open", open.get("actkey").getAsString());
        long unix = Long.parseLong(open.getAsJsonArray("clickunix").get(0).getAsJsonObject().get("unix").getAsString());
        // now is taken in seconds before the call, so the sent unix value must lie within 5
        // seconds of it.
        assertTrue(Math.abs(unix - now) <= 5);
        assertTrue(sent[0]);
    }

    /** What a click and a send tidy in the record store reaches its file, which a restart reads. */
    @Test
    public void tidiedRecordsReachTheStoreFile() throws Exception {
        AppHost.start();
        Context ctx = Robolectric.buildActivity(Activity.class).setup().get();
        RecordSender.init(ctx, true);
        // commit writes synchronously, so the stored pair is on disk before the click reads and
        // tidies it.
        ctx.getSharedPreferences("record_channel", Context.MODE_PRIVATE).edit()
                .putStringSet("101", new HashSet<>(Arrays.asList("_1700000000,45,新聞台", "1700000100,0,新聞台"))).commit();
        File file = new File(ctx.getDataDir(), "shared_prefs/record_channel.xml");

        // the click's sortout strips the "_" mark and drops the zero-second record, then adds "_<now>,0,新聞台"
        RecordMgr2.channelClick(ctx, "101", "新聞台", ItemType.VIDEO);
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The > before each value ends its XML tag, so >1700000000,45, proves the _ was removed
        // and >_ finds the new marked entry; the saved text serves as the failure message.
        assertTrue(saved, saved.contains(">1700000000,45,") && !saved.contains("1700000100") && saved.contains(">_"));
    }
}
