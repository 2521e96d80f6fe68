/*
 * Logging facade whose level methods all have empty bodies, so every call is discarded.
 */
package com.drateza.mucore;

public class log {
    public static void v(String tag, String msg){
    }
    public static void d(String tag, String msg){
    }

    public static void i(String tag, String msg){
    }

    public static void w(String tag, String msg){
    }
    public static void e(String tag, String msg){
    }
}
