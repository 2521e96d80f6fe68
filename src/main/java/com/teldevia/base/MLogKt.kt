/*
 * Every entry point leads into the four-argument log, which returns early unless Cons.isDebuggable
 * is true and the message is non-null. Level wrappers pass their own constant, and the short
 * overloads fill in VERBOSE and the FORE prefix.
 */
@file:JvmName("MLogKt")

package com.teldevia.base

import com.teldevia.Cons

val FORE = "avery"

private const val VERBOSE = 0
private const val DEBUG = 1
private const val INFO = 2
private const val WARN = 3
private const val ERROR = 4

fun logw(tag: String, msg: String?) {
    log(tag, msg, WARN)
}

fun loge(tag: String, msg: String?) {
    log(tag, msg, ERROR)
}

fun logi(tag: String, msg: String?) {
    log(tag, msg, INFO)
}

fun logd(tag: String, msg: String?) {
    log(tag, msg, DEBUG)
}

fun logv(tag: String, msg: String?) {
    log(tag, msg, VERBOSE)
}

/**
 * For log(tag, msg) Kotlin picks this overload over the defaulted one below, since it needs no
 * default arguments, so the call is not ambiguous.
 */
fun log(tag: String, msg: String?) {
    log(tag, msg, VERBOSE, FORE)
}

fun log(tag: String, msg: String?, level: Int) {
    log(tag, msg, level, FORE)
}

fun log(tag: String, msg: String?, level: Int = VERBOSE, fore: String = FORE) {
    if (!Cons.isDebuggable) {
        return
    }
    if (msg == null) {
        return
    }
    // The message is composed for each level but not written anywhere.
    when (level) {
        DEBUG -> "$fore $msg"
        INFO -> "$fore $msg"
        VERBOSE -> "$fore $msg"
        WARN -> "$fore $msg"
        else -> "$fore $msg"
    }
}
