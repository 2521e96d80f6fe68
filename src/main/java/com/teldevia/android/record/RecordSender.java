/*
 * Connects play_module's RecordMgr2 to the "record_new" API. init stores a context and installs a
 * RecordMgr2 listener whose three methods each build a RecordBundle2 with one Record and post it:
 * channel or VOD clicks, ad clicks, and ad show counts. sendOpenApp posts an "open" record stamped
 * with the current time. MHttp reports each result to an optional RecordSendResponseListener.
 * ChHttp instead calls RecordMgr2.delete for the uploaded channel records once the server accepts
 * them. The listener methods and ChHttp read the static appContext, so init must run first.
 */
package com.teldevia.android.record;

import android.content.Context;

import com.google.gson.Gson;
import com.teldevia.Cons;
import com.teldevia.android.api.Api;
import com.teldevia.android.api.entity.StatusEntity;
import com.teldevia.android.api.http.Http2;
import com.teldevia.android.tools.Tools;
import com.teldevia.base.MLogKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import teldevia.com.play_module.ItemType;
import teldevia.com.play_module.RecordMgr2;

public class RecordSender {

    /**
     * Set by init and read by the listener and ChHttp; null until init runs.
     */
    private static Context appContext;

    /**
     * Levels 0 to 3 map to verbose, debug, info and warn; any other value, e.g. 4 or -1, logs as
     * an error.
     */
    private static void logWithLevel(String msg, int level) {
        switch (level) {
            case 0: MLogKt.logv("RecordSender", "dex master "+msg); break;
            case 1: MLogKt.logd("RecordSender", "dex master "+msg); break;
            case 2: MLogKt.logi("RecordSender", "dex master "+msg); break;
            case 3: MLogKt.logw("RecordSender", "dex master "+msg); break;
            default: MLogKt.loge("RecordSender", "dex master "+msg); break;
        }
    }

    public static void init(Context context, boolean force) {
        appContext = context;

            // An existing listener is kept unless force is true, so a repeat init without force
            // only updates appContext.
            if (RecordMgr2.recordMgrListener == null || force)
                RecordMgr2.recordMgrListener = new RecordMgr2.RecordMgrListener() {
                    // Sends one Record holding every entry in recordSet; ChHttp keeps that same
                    // set so a successful response deletes exactly those entries.
                    @Override
                    public void sendRecord(String itemId, Set<String> recordSet, ItemType itemType) {
                        RecordBundle2 bundle = new RecordBundle2();
                        bundle.device = Tools.getDeviceId(appContext);

                        //record for server
                        List<Record> list = new ArrayList<>();
                        Record r = new Record();
                            r.itemid = itemId;
                            // VIDEO, RADIO and VR share "ch_click" and VOD uses "vod_click"; any
                            // other type leaves actkey null.
                            switch (itemType) {
                                case VIDEO:
                                case RADIO:
                                case VR: r.actkey = "ch_click"; break;
                                case VOD: r.actkey = "vod_click"; break;
                                default: break;
                            }
                            r.act_data = new ArrayList<>();
                            for (String click : recordSet) {
                                // Each entry is read as comma-separated text, with underscores
                                // stripped from the first part. E.g. "_12,34" gives key "12" and
                                // value "34", and "a,b,c" gives value "b". An entry with no comma
                                // throws ArrayIndexOutOfBoundsException at split[1].
                                String[] split = click.split(",");
                                RecordActData d = new RecordActData(split[0].replace("_", ""), split[1]);
                                r.act_data.add(d);
                            }
                        list.add(r);
                        bundle.records = list;

                        String url = Api.getHost(appContext) + bundle.getUrl();
                        logWithLevel("request send: "+url, 0);

                        new ChHttp(url, itemId, recordSet, itemType, bundle.action).exec();
                    }

                    // Each string in the list becomes one clickunix entry for the ad item; the
                    // caller's listener learns the outcome through MHttp.
                    @Override
                    public void sendRecordAdClick(String adItemId, List<String> recordSet, final RecordMgr2.RecordSendResponseListener listener) {

                        RecordBundle2 bundle = new RecordBundle2();
                        bundle.device = Tools.getDeviceId(appContext);

                        List<Record> list = new ArrayList<>();
                        Record r = new Record();
                            r.actkey = "ad_click";
                            r.itemid = adItemId;

                            List<UnixTime> uts = new ArrayList<>();
                            for (String unix : recordSet) {
                                UnixTime ut = new UnixTime(unix);
                                uts.add(ut);
                            }
                            r.clickunix = uts;
                        list.add(r);

                        bundle.records = list;

                        String url = Api.getHost(appContext) + bundle.getUrl();

                        new MHttp(appContext, url, listener, "sendRecordAdClick", bundle.action).exec();

                    }

                    // Adds one act_data pair per map entry, keyed by ad item id with its show
                    // count as value; itemid is left unset because the record covers several ads.
                    @Override
                    public void sendRecordAdShow(HashMap<String, String> counts, final RecordMgr2.RecordSendResponseListener listener) {
                        RecordBundle2 bundle = new RecordBundle2();
                        bundle.device = Tools.getDeviceId(appContext);

                        List<Record> list = new ArrayList<>();
                        Record r = new Record();
                            r.actkey = "ad_show";
                            List<RecordActData> acts = new ArrayList<>();
                            for (String itemId : counts.keySet()) {
                                String showCount = counts.get(itemId);
                                RecordActData act = new RecordActData(itemId, showCount);
                                acts.add(act);
                            }
                            r.act_data = acts;
                        list.add(r);

                        bundle.records = list;

                        String url = Api.getHost(appContext) + bundle.getUrl();

                        new MHttp(appContext, url, listener, "sendRecordAdShow", bundle.action).exec();

                    }
                };

    }

    /**
     * Uses the given context rather than appContext, so it does not depend on init. clickunix
     * holds a single entry with the current epoch seconds.
     */
    public static void sendOpenApp(Context context, RecordMgr2.RecordSendResponseListener listener) {
        RecordBundle2 bundle = new RecordBundle2();
        bundle.device = Tools.getDeviceId(context);

        List<Record> list = new ArrayList<>();
        Record r = new Record();
            r.actkey = "open";
            r.clickunix = new ArrayList<>();
            r.clickunix.add(new UnixTime());
        list.add(r);

        bundle.records = list;

        String url = Api.getHost(context) + bundle.getUrl();

        new MHttp(context, url, listener, "sendOpenApp", bundle.action).exec();

    }

    /**
     * Passes each request's outcome to the optional listener as true or false; it does not touch
     * stored records.
     */
    static class MHttp extends Http2<StatusEntity> {

        RecordMgr2.RecordSendResponseListener listener;

        public MHttp(Context context, String url, RecordMgr2.RecordSendResponseListener listener, String from, String action) {
            super(context, url, StatusEntity.class, from, action);
            this.listener = listener;
            logWithLevel("request send record: (" + from + ") "+ url, 0);
        }

        @Override
        public void get(StatusEntity entity) {

            if (entity == null || entity.data == null || entity.data.isEmpty()) {
                if (listener != null) listener.onSent(false);
                return;
            }

            // The full response is logged only in debuggable builds.
            if (Cons.isDebuggable) {
                logWithLevel("response: "+new Gson().toJson(entity), 2);
            }

            // Success means the first data entry's status equals "1"; later entries are ignored.
            boolean isSuccess = entity.data.get(0).status.equals("1");
            if (listener != null) listener.onSent(isSuccess);

        }

        @Override
        public void onError(String desc, String from) {
            MLogKt.loge("RecordSender", "dex master send record ERROR: "+desc);
            if (listener != null) listener.onSent(false);
        }
    }

    /**
     * Response handler for sendRecord; it holds the item id, type and exact record set so that a
     * success deletes only what was sent.
     */
    static class ChHttp extends Http2<StatusEntity> {

        String itemId;
        Set<String> recordSet;
        ItemType itemType;

        public ChHttp(String url, String itemId, Set<String> recordSet, ItemType itemType, String action) {
            // Takes the static appContext, so it relies on init having run.
            super(appContext, url, StatusEntity.class, "ChHttp", action);
            this.itemId = itemId;
            this.recordSet = recordSet;
            this.itemType = itemType;
        }

        @Override
        public void get(StatusEntity entity) {

            // A missing or empty response goes to onError, and RecordMgr2.delete is not called.
            if (entity == null || entity.data == null || entity.data.isEmpty()) {
                onError("no entity", "get");
                return;
            }

            MLogKt.logv("RecordSender", "dex master send record response: "+new Gson().toJson(entity));

            // Stored records are removed only when the first data entry has status "1".
            if ("1".equals(entity.data.get(0).status))
                RecordMgr2.delete(appContext, itemId, itemType, recordSet);

        }

        /**
         * Only logs the error; no stored records are deleted here.
         */
        @Override
        public void onError(String desc, String from) {
            MLogKt.loge("RecordSender", "dex master send record ERROR: "+desc);
        }
    }
}
