/*
 * Maps the module's integer result codes to display messages: zero is success, and negative codes
 * are grouped by hundreds into a P2P module, a certificate check, an authentication module and a
 * third module. getMsg looks a code up in a table that is built lazily.
 */
package teldevia.com.play_module;

import java.util.HashMap;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERROR_100 = -100;
    public static final int ERROR_101 = -101;
    public static final int ERROR_102 = -102;
    public static final int ERROR_103 = -103;
    public static final int ERROR_104 = -104;
    public static final int ERROR_105 = -105;
    public static final int ERROR_106 = -106;
    public static final int ERROR_107 = -107;
    public static final int ERROR_108 = -108;
    public static final int ERROR_109 = -109;
    public static final int ERROR_120 = -120;
    public static final int ERROR_201 = -201;
    public static final int ERROR_202 = -202;
    public static final int ERROR_203 = -203;
    public static final int ERROR_204 = -204;
    public static final int ERROR_205 = -205;
    public static final int ERROR_206 = -206;
    public static final int ERROR_301 = -301;
    public static final int ERROR_302 = -302;
    public static final int ERROR_303 = -303;
    /**
     * Null until the first getMap call, then reused.
     */
    private static HashMap<Integer, String> messageMap;

    /**
     * Every call after the first returns the same mutable map, so any change a caller makes to it
     * shows up in later lookups.
     */
    public static HashMap<Integer, String> getMap() {
        if (messageMap != null) return messageMap;
        messageMap = new HashMap<>();
        messageMap.put(SUCCESS, "成功。");
        messageMap.put(ERROR_100, "P2P模組DNS解析出錯。");
        messageMap.put(ERROR_101, "P2P模組端口綁定出錯。");
        messageMap.put(ERROR_102, "P2P模組不能訪問服務。");
        messageMap.put(ERROR_103, "P2P模組端口操作出錯。");
        messageMap.put(ERROR_104, "P2P模組頻道已下線。");
        messageMap.put(ERROR_105, "P2P模組認證出錯。");
        messageMap.put(ERROR_106, "P2P模組訪問內存出錯。");
        messageMap.put(ERROR_107, "P2P模組時間出錯。");
        messageMap.put(ERROR_108, "P2P模組沒有足夠的peer。");
        messageMap.put(ERROR_109, "P2P模組沒有足夠的緩沖。");
        messageMap.put(ERROR_120, "證書檢測出錯。");
        messageMap.put(ERROR_201, "認證模組網絡出錯。");
        messageMap.put(ERROR_202, "認證模組沒有指定認證地址。");
        messageMap.put(ERROR_203, "認證模組認證服務出錯。");
        messageMap.put(ERROR_204, "認證模組消息出錯。");
        messageMap.put(ERROR_205, "認證模組錯誤的用戶名密碼。");
        messageMap.put(ERROR_206, "認證模組軟體版本不兼容。");
        messageMap.put(ERROR_301, "秒開模組網絡出錯。");
        messageMap.put(ERROR_302, "秒開模組服務出錯。");
        messageMap.put(ERROR_303, "秒開模組訪問服務超時。");
        return messageMap;
    }

    /**
     * A code missing from the table yields an empty string rather than null; for example,
     * getMsg(-205) gives the wrong-username-and-password message and getMsg(-110) gives "".
     */
    public static String getMsg(int index) {
        HashMap<Integer, String> map = getMap();
        if (map.containsKey(index)) {
            return map.get(index);
        }
        return "";
    }
}
