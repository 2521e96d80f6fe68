/*
 * Receives IsTw's area result: data, which may be null, and isTW.
 */
package org.raltarex.istw

interface IsTwListener{
    fun onResponse(result : DATA?,isTW : Boolean)
}
