/*
 * Enumerates five constants that select a location check mode.
 */
package org.raltarex.istw

/**
 * 此物件代表目前者兩種定位判斷實作的模式。
 */
enum class CheckType {
    IP,
    LOCAL,
    IP_LOCAL,
    LOCAL_IP,
    DONE
}
