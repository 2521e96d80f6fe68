/*
 * A one-method callback; one instance can be kept in the shared onBackPressListener.
 */
package com.teldevia.base

interface OnBackPressListener {
    fun onBackPress():Boolean
}
