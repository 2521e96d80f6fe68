/*
 * Stores each VOD's playback position, keyed by VOD id, in the vod_position preferences file and
 * reads it back, giving 0 when none is stored.
 */
package teldevia.com.play_module;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldevia.base.MLogKt;

import java.util.Map;

public class SP {

    public static int getVodCurrent(Context context, String vodId) {
        return context
                .getSharedPreferences("vod_position", Context.MODE_PRIVATE)
                .getInt(vodId, 0);
    }

    public static void setVodCurrent(Context context, String vodId, int current, String from) {
        MLogKt.logw(SP.class.getSimpleName(), "vod position set current " + vodId + "/" + current + " /from:" + from);
        SharedPreferences sp = context
                .getSharedPreferences("vod_position", Context.MODE_PRIVATE);
        // A position of 0 removes the id instead of storing it, so getVodCurrent falls back to its
        // default of 0 and getAllVod no longer lists the id.
        if (current == 0) {
            sp.edit().remove(vodId).commit();
        } else {
            sp.edit().putInt(vodId, current).commit();
        }
    }

    public static Map<String, ?> getAllVod(Context context) {
        SharedPreferences sp = context
                .getSharedPreferences("vod_position", Context.MODE_PRIVATE);
        return sp.getAll();
    }
}
