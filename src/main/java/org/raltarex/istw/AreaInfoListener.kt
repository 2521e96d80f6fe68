package org.raltarex.istw

/**
 * 用戶所在地方的監聽介面，主要取得對方 IP 解析出來的資訊，以及是否為台灣地區。
 */
interface AreaInfoListener {
    /**
     * result is null when the request or parsing failed; isTW is then false.
     */
    fun onGet(result: DATA?, isTW: Boolean)
}
