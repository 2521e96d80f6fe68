/*
 * Holds the most recently constructed KProgramView for access elsewhere.
 */
package com.teldevia.android.program

var kProgramView: KProgramView? = null
