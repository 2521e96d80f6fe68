/*
 * Keeps per-item viewing records and ad click and show counts in SharedPreferences, and hands them
 * in batches to a listener for sending. Each channel, radio, VOD or VR item id maps to a string
 * set of records shaped "start,seconds,name", where a leading underscore marks a record that is
 * still open. channelClick tidies the store through sortout and then opens a new 0-second record;
 * channelPlay fills in the elapsed seconds of the newest open record. sendRecord walks the item
 * types in turn and passes up to three records of one id to recordMgrListener, and delete removes
 * a given set of sent records. Ad data goes out through sendAdShow, which chains into sendAdClick,
 * and each ad store drops what was sent only after a successful reply.
 */
package teldevia.com.play_module;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.teldevia.Cons;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecordMgr2 {

    /**
     * Receiver for every outgoing batch. sendRecord, sendAdShow and sendAdClick do nothing while
     * it is null.
     */
    public static RecordMgrListener recordMgrListener;
    
    /**
     * Id of the VR item now playing. While this is non-empty, trySendRecordOfType skips that id in
     * every record store.
     */
    public static String playingVrId;

    /**
     * Appends the current time in epoch seconds to the set of click times kept under this ad id.
     * Two clicks within the same second collapse into one entry, because the set holds strings.
     */
    public static void adClick(Context context, String id) {
        SharedPreferences sp = getAdPreferences(context, "adclick");
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        Set<String> set = sp.getStringSet(id, new HashSet<String>());
        editor.remove(id).commit();
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        set.add(time);
        editor.putStringSet(id, set).commit();
    }

    /**
     * Raises this ad id's show count by one. A missing id starts from 0, so the first show stores
     * 1.
     */
    public static void adShow(Context context, String id) {
        SharedPreferences sp = getAdPreferences(context, "adshow");
        if (sp == null) {
            return;
        }
        int count = sp.getInt(id, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(id).commit();
        editor.putInt(id, ++count).commit();
    }

    /**
     * Looks through one item type's store for the first id that has records to send, sends up to
     * three of them and returns true. Ids are visited in the map's iteration order, so one call
     * sends at most one id. Empty ids are removed along the way, the playing VR id is skipped, and
     * 0-second records met while scanning are dropped from the store. Returns false if the store
     * is empty or no id yielded a record.
     */
    private static boolean trySendRecordOfType(Context context, ItemType itemType) {

        logByLevel("getSendRecord " + itemType.name(), 0);

        SharedPreferences sp = getTypePreferences(context, itemType);

        Map<String, ?> all = sp.getAll();

        if (all == null || all.isEmpty()) {
            return false;
        }
        // While playback runs, the underscore-marked records of the channel PlayService reports as
        // current are held back below.
        boolean cantSend = PlayService.isPlaying(); //若正在直播, 則不送該ch的記錄
        Set<String> send = new HashSet<>();
        ChData data = PlayService.getChData();
        if (Cons.isDebuggable) MLogKt.loge("RecordMgr2","[record data] " + new Gson().toJson(all));
        for (String key : all.keySet()) {
            send.clear();
            Set<String> values = (Set<String>) all.get(key);
            if (values == null || values.isEmpty()) {
                clear(context, key, itemType);
                continue;
            } else {
                if (!TextUtils.isEmpty(playingVrId) && key.equals(playingVrId)) {
                    MLogKt.logw("RecordMgr2", "VR id " + key + " VR播放中, 略過傳送記錄.......");
                    continue;
                }
            }
            values = new HashSet<>(values); // a copy: the store's own set must not be edited
            // Records begin with their epoch start time, so a string sort puts older ones first
            // when the numbers have the same length. Records led by an underscore sort after all
            // digit-led ones, e.g. "1000,30,A" comes before "_1200,0,A".
            List<String> sortList = new ArrayList<>(values);
            Collections.sort(sortList);
            for (int i = 0; i < sortList.size(); i++) {
                String record = sortList.get(i);
                // Held back only when all of these hold: playback is on, and the playing item has
                // this type, this id, and an underscore somewhere in the record.
                if (cantSend && data != null
                        && data.itemType == itemType
                        && data.id.equals(key) && record.contains("_")) {
                } else {
                    // Fields are start, seconds and name: "1000,0,News" is removed from the copy,
                    // while "1000,45,News" is queued to send.
                    String[] day = record.split(",");
                    if (day[1].equals("0")) {
                        //秒數0時不送出，直接刪除
                        values.remove(record);
                        logByLevel("remove video record chid=" + key + ", " + record, 4);
                    } else {
                        send.add(record);
                    }
                    // The cap is checked only after a record that was not held back. At most three
                    // records go out per call, and the rest wait for a later call.
                    if (send.size() >= 3) {
                        break;
                    }
                }
            }
            // The copy only shrinks when 0-second records were removed, so only then is it written
            // back.
            if (values.size() != sortList.size()) {
                sp.edit().putStringSet(key, values).commit();

            }

            // Returns on the first id that has something to send. If every scanned record of an id
            // was held back or removed, the loop moves on to the next id.
            if (!send.isEmpty()) {
                if (recordMgrListener != null) {
                    recordMgrListener.sendRecord(key, send, itemType);
                }
                return true;
            }

        }

        return false;
    }



    /**
     * Maps level to a log call: 0 verbose, 1 debug, 2 info, 3 warn, and 4 or any other value
     * error. Every message carries the class name prefix.
     */
    private static void logByLevel(String text, int level) {
            final String TAG = "RecordMgr2";
        switch (level) {
            case 3:
                MLogKt.logw(TAG, "RecordMgr2 " + text);
                break;
            case 2:
                MLogKt.logi(TAG, "RecordMgr2 " + text);
                break;
            case 1:
                MLogKt.logd(TAG, "RecordMgr2 " + text);
                break;
            case 0:
                MLogKt.logv(TAG, "RecordMgr2 " + text);
                break;
            case 4:
            default:
                MLogKt.loge(TAG, "RecordMgr2 " + text);
        }
    }

    /* ===================================================================
    * Function: 清除空ＣＨ
    *           清除有秒數0的記錄
    *           其他(chid+時間)加入Set
    *=====================================================================*/

    public static void channelClick(Context context, String id, String channelName, ItemType itemType) {
        // Does nothing unless the RECORD_SEND setting is on. Otherwise sortout first strips the
        // underscore from every record of every id and drops those with 0 seconds. As a result, an
        // earlier click that never got seconds from channelPlay leaves no trace.
        if (!SettingsKt.getRECORD_SEND()) {
            return;
        }
        logByLevel("[CHANNEL] [CLICK] >>> " + id + ", " + channelName, 3);
        sortout(context, true, itemType, "channelClick");

        SharedPreferences sp = getTypePreferences(context, itemType);
        SharedPreferences.Editor editor = sp.edit();

        // A copy is edited so the set held by the store is not changed in place. A click at epoch
        // second 1000 adds "_1000,0,News".
        Set<String> set = new HashSet<>(sp.getStringSet(id, new HashSet<String>()));
        String date = String.valueOf(System.currentTimeMillis() / 1000);
        set.add("_" + date + ",0," + channelName);
        editor.putStringSet(id, set).commit();

        logAll(context, sp);
    }

    /* ===================================================================
    * 若最新一筆是用"_"為開頭,表示是點擊記錄,
    * 以目前時間算出秒數後更新該筆記錄
    * 否則,直接新加一筆秒數0的記錄:
    * _tm,0,ch_name
    *============================================================================================== */

    public static void channelPlay(Context context, String id, String channelName, ItemType itemType) {
        // Does nothing unless the RECORD_SEND setting is on.
        if (!SettingsKt.getRECORD_SEND()) {
            return;
        }

        logByLevel("[CHANNEL] [PLAY] >>> " + id + ", " + channelName, 3);

        SharedPreferences sp = getTypePreferences(context, itemType);
        Set<String> set = sp.getStringSet(id, new HashSet<String>()); //取得a channel set
        logByLevel(new Gson().toJson(set), 3);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(id).commit();  //先全部清除

        long now = System.currentTimeMillis()/1000;
        if (set.isEmpty()) {
            set.add("_" + now + ",0," + channelName);  //沒資錄則加入一筆秒數0的記錄
        } else {
            // In reversed string order, underscore-led records come ahead of all digit-led ones,
            // so latest is an open record whenever the id has one.
            List<String> sortList = new ArrayList<>(set);
            Collections.sort(sortList);
            Collections.reverse(sortList);
            String latest = sortList.get(0);  //取得a channel 最新一筆記錄
            if (!latest.startsWith("_")) {
                //不是"_"開頭為正常的時間記錄　加入一筆秒數爲0的記錄
                set.add("_" + now + ",0," + channelName);
            } else {
                logByLevel("拿最新點擊時間的: " +latest, 0);
                //最新一筆取出秒數單位，計算後再加回set
                set.remove(latest);
                String[] item = latest.split(",");
                // Worked example: latest "_1000,0,News" with the clock at 1090 gives start 1000
                // and becomes "_1000,90,News". The underscore stays, so the record remains open
                // until sortout strips it.
                long startTime = Long.parseLong(item[0].replace("_", ""));
                item[1] = String.valueOf(System.currentTimeMillis()/1000 - startTime);
                // The name field is appended only when present, so a two-field record stays two
                // fields.
                String newTimeItemString = item[0] + "," + item[1] + (item.length > 2 ? ',' + item[2] : "");
                logByLevel("更新後的值: " +newTimeItemString, 0);
                set.add(newTimeItemString);
            }
        }


        editor.putStringSet(id, set).commit();
        logAll(context, sp);
    }


    /**
     * Removes the id's whole record set from the type's store. A missing id leaves the store
     * untouched.
     */
    public static void clear(Context context, String key, ItemType type) {
        SharedPreferences sp = getTypePreferences(context, type);
        SharedPreferences.Editor editor = sp.edit();
        if (sp.contains(key)) {
            editor.remove(key).commit();
        }
    }

    /**
     * Empties the VIDEO, RADIO and VOD record stores; the VR store and both ad stores are not
     * touched.
     */
    public static void clearAll(Context context) {
        SharedPreferences sp = getTypePreferences(context, ItemType.VIDEO);
        sp.edit().clear().commit();
        sp = getTypePreferences(context, ItemType.RADIO);
        sp.edit().clear().commit();
        sp = getTypePreferences(context, ItemType.VOD);
        sp.edit().clear().commit();

    }



    /**
     * Returns null for a null context, or for any name other than adshow and adclick. Every caller
     * stops on null.
     */
    private static SharedPreferences getAdPreferences(Context context, String spName) {
        if (context == null) {
            return null;
        }
        switch (spName) {
            case "adshow":
                return context.getSharedPreferences("adshow", Context.MODE_PRIVATE);
            case "adclick":
                return context.getSharedPreferences("adclick", Context.MODE_PRIVATE);
            default:
                return null;
        }
    }


    /**
     * Removes the given sent records from the id's set and stores what is left. When nothing is
     * left, the id stays removed, so no empty set is kept. Entries in sentIds that the id does not
     * hold are ignored.
     */
    public  static void delete(Context context, String key, ItemType itemType, Set<String> sentIds) {
        SharedPreferences sp = getTypePreferences(context, itemType);
        SharedPreferences.Editor editor = sp.edit();
        Set<String> current = sp.getStringSet(key, new HashSet<String>());

        editor.remove(key).commit();

        List<String> sortList = new ArrayList<>(current);
        logByLevel("[delete] id= " + key + "---------------------", 4);
        for (String id : sentIds) { //所有送出的紀錄在set中一一找出刪除
            if (sortList.contains(id)) {
                logByLevel("[delete] " + id, 4);
                current.remove(id);
            }
        }
        for (String str: current) {
            logByLevel("刪除後剩下 " + str, 3);
        }


        if (!current.isEmpty()) {
            editor.putStringSet(key, current);
            editor.commit();
        }

        logAll(context, sp);

    }


    /**
     * Each item type has its own preferences file, and any other type falls back to one extra
     * file.
     */
    private static SharedPreferences getTypePreferences(Context context, ItemType itemType) {
        SharedPreferences sp;
        switch (itemType) {
            case VIDEO:
                sp = context.getSharedPreferences("record_channel", Context.MODE_PRIVATE);
                break;
            case RADIO:
                sp = context.getSharedPreferences("record_radio", Context.MODE_PRIVATE);
                break;
            case VR:
                sp = context.getSharedPreferences("record_vr", Context.MODE_PRIVATE);
                break;
            case VOD:
                sp = context.getSharedPreferences("record_vod", Context.MODE_PRIVATE);
                break;
            default:
                sp = context.getSharedPreferences("record_what", Context.MODE_PRIVATE);
                break;
        }
        return sp;
    }

    /**
     * Logs every ad id's stored click times, then every ad id's show count. Returns early if
     * context is null.
     */
    public static void logAd(Context context) {
        logByLevel("廣告記錄--------------------- ", 2);
        SharedPreferences sp = getAdPreferences(context, "adclick");
        if (sp == null) {
            return;
        }
        Map<String, ?> allClick = sp.getAll();
        if (allClick != null) {
            for (String key : allClick.keySet()) {
                Set<String> values = sp.getStringSet(key, null);
                if (values == null) {
                    continue;
                }
                logByLevel("[ad click] id= " + key + "---------------------", 2);
                for (String str : values) {
                    logByLevel("[ad click] " + str, 0);
                }
            }
        }

        sp = getAdPreferences(context, "adshow");
        if (sp == null) {
            return;
        }
        Map<String, ?> allShow = sp.getAll();
        if (allShow != null) {
            for (String key : allShow.keySet()) {
                int count = sp.getInt(key, 0);
                logByLevel("[ad show] id= " + key + " show count= " + count, 2);
            }
        }
    }

    /**
     * Logs each id and its records, with the start time shown as month, day, hour and minute, and
     * only in debuggable builds. Every stored value is cast to a string set. Each record's first
     * field, with underscores removed, is parsed as epoch seconds.
     */
    public static void logAll(Context context, SharedPreferences preferences) {
        if (preferences == null) {
            return;
        }

        if (!Cons.isDebuggable) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(" (MM/dd HH:mm)");
        Map<String, Set<String>> map = (Map<String, Set<String>>) preferences.getAll();
        if (map == null) {
            return;
        }
        List<String> keyList = new ArrayList<>(map.keySet());
        for (String key : keyList) {
            logByLevel("[channel] " + key + " -- 頻道記錄--------------------- ", 2);
            Set<String> set = map.get(key);
            for (String str : set) {
                String time = str.split(",")[0].replace("_", "");
                Date date = new Date(Long.parseLong(time) * 1000);
                logByLevel("[channel] " + str + sdf.format(date), 0);
            }

        }
    }


    /**
     * Sends the show count of every ad id with a non-zero count in one batch, after dropping zero
     * counts from the store. On a successful reply the sent ids are removed. Either way
     * sendAdClick runs next, so in this chain show counts go out before clicks.
     */
    public static void sendAdShow(final Context context) {
        if (recordMgrListener == null) {
            return;
        }
        final SharedPreferences sp = getAdPreferences(context, "adshow");
        if (sp == null) {
            return;
        }
        final SharedPreferences.Editor editor = sp.edit();
        Map<String, ?> allShow = sp.getAll();
        if (allShow != null && !allShow.isEmpty()) {
            final HashMap<String, String> counts = new HashMap<>();
            for (final String key : allShow.keySet()) {
                final int count = sp.getInt(key, 0);
                if (count == 0) {
                    editor.remove(key);
                } else {
                    counts.put(key, String.valueOf(count));
                }
            }

            editor.commit();

            // Counts are passed as decimal strings keyed by ad id.
            recordMgrListener.sendRecordAdShow(counts, new RecordMgr2.RecordSendResponseListener() {
                @Override
                public void onSent(boolean isSuccess) {
                    if (isSuccess) {
                        SharedPreferences sp = getAdPreferences(context, "adshow");
                        if (sp == null) {
                            return;
                        }
                        SharedPreferences.Editor editor = sp.edit();
                        for (String key : counts.keySet()) {
                            editor.remove(key);
                        }

                        editor.commit();
                    }
                    sendAdClick(context);
                }
            });
        } else {
            sendAdClick(context);
        }
    }

    /**
     * Sends the click times of one ad id per call: the first id in iteration order with a
     * non-empty set, removing any empty ids it passes. On success that id is removed and the ad
     * log is printed. On failure everything stays for a later call.
     */
    public static void sendAdClick(final Context context) {
        if (recordMgrListener == null) {
            return;
        }
        final SharedPreferences sp = getAdPreferences(context, "adclick");
        if (sp == null) {
            return;
        }
        final SharedPreferences.Editor editor = sp.edit();
        Map<String, ?> allClick = sp.getAll();
        if (allClick == null || allClick.isEmpty()) {
            return;
        }
        List<String> sendIds = new ArrayList<>();
        String key = "";
        for (Iterator<String> it = allClick.keySet().iterator(); it.hasNext(); ) {
            key = it.next();
            Set<String> values = sp.getStringSet(key, null);
            if (values == null || values.isEmpty()) {
                editor.remove(key).commit();
                continue;
            } else {
                for (String str : values) {
                    sendIds.add(str);
                }
                if (!sendIds.isEmpty()) {
                    break;
                }
            }
        }
        if (sendIds.isEmpty()) {
            return;
        }
        // The loop variable is copied into a final local so the callback removes exactly the id
        // that was sent.
        final String lastKey = key;
        recordMgrListener.sendRecordAdClick(key, sendIds, new RecordMgr2.RecordSendResponseListener() {
            @Override
            public void onSent(boolean isSuccess) {
                if (!isSuccess) {
                    return;
                }
                SharedPreferences sp = getAdPreferences(context, "adclick");
                if (sp == null) {
                    return;
                }
                sp.edit().remove(lastKey).commit();
                logAd(context);
            }
        });
    }

    /**
     * Returns false only when no listener is set, and true otherwise, whether or not anything went
     * out. Types are tried in the order VIDEO, RADIO, VOD, VR, and the || chain stops at the first
     * that sent, so one call sends records of a single id.
     */
    public static boolean sendRecord(Context context) {
        if (recordMgrListener == null) {
            logByLevel("sendRecord no recordMgrListener", 4);
            return false;
        }

        if (trySendRecordOfType(context, ItemType.VIDEO)
                || trySendRecordOfType(context, ItemType.RADIO)
                || trySendRecordOfType(context, ItemType.VOD)
                || trySendRecordOfType(context, ItemType.VR)
                ) {
            return true;
        }

        return true;
    }


    /**
     * Rewrites every id in the type's store. Records that are empty or have no comma are dropped.
     * With sortChId, every underscore is stripped, so open records become closed ones. Any record
     * whose second field is "0" is then dropped, and ids left with no records are removed. The
     * from argument is only logged. For example, with sortChId "_1000,0,News" is removed, while
     * "_1000,90,News" becomes "1000,90,News".
     */
    public static void sortout(Context context, boolean sortChId, ItemType itemType, String from) {
        logByLevel("[sortout] itemType=" + itemType + ", from " + from, 1);
        SharedPreferences sp = getTypePreferences(context, itemType);
        SharedPreferences.Editor editor = sp.edit();
        Set<String> set;
        Map<String, ?> map = sp.getAll();
        if (map == null || map.isEmpty()) {
            return;
        }
        List<String> namesList;
        for (String chid : map.keySet()) {
            set = new HashSet<>(sp.getStringSet(chid, new HashSet<String>()));
            if (!set.isEmpty()) {
                namesList = new ArrayList<>(set);
                for (String record : namesList) {
                    logByLevel("[CHANNEL] [sortout] [RECORD] " + chid + " >>> " + record, 1);
                    if (TextUtils.isEmpty(record) || !record.contains(",")) {
                        // invalid, remove
                        set.remove(record);
                        continue;
                    } else {
                        record = new String(record);
                    }
                    if (sortChId && record.contains("_")) {
                        set.remove(record);
                        record = record.replace("_", "");
                        set.add(record);
                    }
                    String[] day = record.split(",");
                    if (day[1].equals("0")) {
                        set.remove(record); //sec爲 0 的不送出
                    }
                }
            }
            if (set.isEmpty()) {
                //只存有秒數記錄的ch
                editor.remove(chid);
                continue;
            }
            editor.putStringSet(chid, set);
        }
        editor.commit();
    }

    /**
     * Reply from the sender; true lets the ad methods remove what was sent.
     */
    public interface RecordSendResponseListener {
        void onSent(boolean isSuccess);
    }

    /**
     * Does the actual sending. sendRecord takes no reply callback, so those records remain stored
     * after sending unless delete is called with them.
     */
    public interface RecordMgrListener {
        void sendRecord(String chid, Set<String> send, ItemType itemType);
        void sendRecordAdClick(String key, List<String> sendIds, RecordSendResponseListener recordSendResponseListener);
        void sendRecordAdShow(HashMap<String, String> counts, RecordSendResponseListener recordSendResponseListener);
    }
}
