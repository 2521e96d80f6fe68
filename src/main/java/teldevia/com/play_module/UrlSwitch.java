/*
 * Chooses which stream URL to play from a list of backup URLs, splitting them by prefix into http
 * entries and all other entries. get first checks that a usable entry exists. It picks an http
 * entry unless the P2P side started and the stream is live; otherwise it follows the PlaySeq
 * order, defaulting to P2P_FIRST. When a URL is already playing and scrambled is true, the
 * first-preference helpers instead return the first other entry in the list.
 */
package teldevia.com.play_module;

import android.text.TextUtils;

import com.drateza.obj.entity.PlaySeq;
import com.teldevia.base.MLogKt;

import java.util.List;

public class UrlSwitch {

    /**
     * @param urlList 備援url列表
     * @param oldUrl 播放中的url
     * @param isLive 非直播直接選用http的url
     */
    public static String get(List<String> urlList, String oldUrl, PlaySeq playSeq, boolean scrambled, boolean isLive) {
        // Null means no entry is longer than 10 characters. The pick helpers accept exactly 10
        // characters, so a list whose longest entry is exactly 10 still returns null here.
        if (noValidUrl(urlList)) {
            return null;
        }
        if (playSeq == null) {
            playSeq = PlaySeq.P2P_FIRST;
        }
        // Only an initResult of 0 allows non-http picks; any other value forces http.
        boolean openP2P = (P2PManager.initResult == 0);
        if (!openP2P || !isLive) {
            /* 非 p2p 播放模式 */
            return pickHttpUrl(urlList);
        }

        switch (playSeq) {
            case M3U8_ONLY:
                return pickHttpUrl(urlList);
            case P2P_ONLY:
                return pickNonHttpUrl(urlList);
            case M3U8_FIRST:
                return chooseM3u8First(urlList, oldUrl, scrambled);
            case P2P_FIRST:
                return chooseP2pFirst(urlList, oldUrl, scrambled);
            // Any other PlaySeq yields an empty string rather than null.
            default:
                return "";
        }
    }

    /**
     * Prefers a non-http entry and falls back to http. With a playing URL and scrambled true, it
     * returns the first entry that differs from the playing one, of either kind, or null if every
     * entry equals it.
     */
    private static String chooseP2pFirst(List<String> urlList, String oldUrl, boolean scrambled) {
        MLogKt.logv(UrlSwitch.class.getSimpleName(), "p2pFirst: current: " + oldUrl);
        String url;
        if (TextUtils.isEmpty(oldUrl) || !scrambled) {
            url = pickNonHttpUrl(urlList);
            return TextUtils.isEmpty(url) ? pickHttpUrl(urlList) : url;
        } else {
            for (String str : urlList) {
                if (!str.equals(oldUrl)) {
                    return str;
                }
            }
            return null;
        }
    }

    /**
     * Same as chooseP2pFirst with the preference reversed: http first, non-http as fallback.
     */
    private static String chooseM3u8First(List<String> urlList, String oldUrl, boolean scrambled) {
        MLogKt.logv(UrlSwitch.class.getSimpleName(), "m3u8First: current: " + oldUrl);
        String url;
        if (TextUtils.isEmpty(oldUrl) || !scrambled) {
            url = pickHttpUrl(urlList);
            return TextUtils.isEmpty(url) ? pickNonHttpUrl(urlList) : url;
        } else{
            for (String str : urlList) {
                if (!str.equals(oldUrl)) {
                    return str;
                }
            }
            return null;
        }
    }

    /**
     * Returns the first entry of at least 10 characters that does not start with http, or an empty
     * string when there is none.
     */
    private static String pickNonHttpUrl(List<String> urlList) {
        String url = "";
        if (urlList != null && !urlList.isEmpty()) {
            for (String str : urlList) {
                if (!TextUtils.isEmpty(str) && str.length() >= 10 && !str.startsWith("http")) {
                    url = str;
                    break;
                }
            }
        }
        return url;
    }

    private static String pickHttpUrl(List<String> urlList) {
        String url = "";
        if (urlList != null && !urlList.isEmpty()) {
            if (urlList.size() == 1) {
                url = urlList.get(0);
            } else {
                for (String str : urlList) {
                    if (!TextUtils.isEmpty(str) && str.length() >= 10 && str.startsWith("http")) {
                        url = str;
                        break;
                    }
                }
            }
        }
        return url;
    }


    private static boolean noValidUrl(List<String> urlList) {
        if (urlList == null) {
            return true;
        }
        for (String str : urlList) {
            if (!TextUtils.isEmpty(str) && str.length() > 10) {
                return false;
            }
        }
        return true;
    }





}
