package com.teldevia;

/**
 * App-wide switches shared by the app and its modules.
 */
public class Cons {
    /**
     * True when the installed app is a debuggable build; set from the app's debuggable flag
     * (com.teldevia.android.tools.Tools.isDebuggable(Context)) when the main screen resumes.
     */
    public static boolean isDebuggable;
}
