package org.raltarex.istw

/**
 * 代表經由定位方式選取的範圍。
 */
data class AreaData(val name: String,
                    val east: Double,
                    val west: Double,
                    val south: Double,
                    val north: Double
)
