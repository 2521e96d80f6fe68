package com.teldevia.android

/**
 * The main screen's side of the play commands (KCmd): verifyHami is asked for before a channel of a
 * Hami group plays, so the stored Hami state is checked again.
 */
interface PlayCmdListener {
    fun verifyHami()
}
