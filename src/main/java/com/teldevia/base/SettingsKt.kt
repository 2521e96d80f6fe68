/*
 * Build switches and tuning values read across the app. Each val is fixed for the build, while
 * each var can be reassigned at runtime by any code in the process. Vars such as IGNORE_PASSWORD
 * and RECORD_SEND may therefore differ from their starting values.
 */
@file:JvmName("SettingsKt")

package com.teldevia.base

var USE_GOOGLE_AD = false //是否用google廣告
val BILLING_ITEM_FOR_DEBUG = false

val TEST_FOR_HAS_BILLING_IN_APP = false // 手動測試是否已付費
val TEST_FOR_HAS_HAMI = false // 手動測試是否綁定hami

val DEBUG_NOT_NETWORK_FROM = false

val USE_VOTE_API = false

val IN_DEV_MOD = false
val SHOW_DEBUG_MEM_FREE = false
val MEMORY_LOG = false
val CLEAR_ALL_RECORD_FOR_DEV = false
val ADD_CLICK_VIEW_WHEN_YT_WEBVIEW = false
var RECORD_SEND = true

val ADD_360_VIDEO = true

val CLICK_CLEAR_ACCOUNT = true

val FORE_OTT_KEY = "https://portal.example/API/Android_API.aspx?action=qrlogin&gcm="
val BUY_TYPE = 0
val BILLING_DAY = 30


val FLOATING_VIEW = false
val FB_SHOWING = false
val BIND_OLD_ACCOUNT = false

// 必須全部影片看完才給pt
val ON_GET_REWARD_WATCH_ALL = true

val SHOW_360 = false

val IF_360_LIST_ONLY = false

val HIDE_VOD_TAB_IF_EMPTY = false

var PwdAgain = true
/**
 * These minute counts are Int values, while SHORT_REWARD_MINUTE below holds the String "5" and
 * must be parsed before any arithmetic.
 */
val PLAY_RECORD_SEND_MINUTE = 7
val SEND_AD_RECORD_MINUTE = 13
val MU_VIDEO_WAIT_CLICK = 7
var ADD_ALL_CHANNEL_FOR_DEVELOP = true
val ADD_HAMI_ONLY_FOR_TEST = false
var IGNORE_PASSWORD = true
val IGNORE_ACT = true
val ADD_MU = true
val HAMI_CHECK_TYPE = 3
val SHOW_RECEIVER_LOG = false
val SHOW_BATTERY_STATUS = false

val IGNORE_CORE_FAIL = true
val CORE_FAIL_MAX = 10
val CORE_RETRY_DAY = 30
val SHOW_CHANNEL_ID = false
val SHOW_CHANNEL_NUM = false
val SHOW_DEBUG_MSG_LEFT_TOP = false
val DEFAULT_GROUP_MAIN = true
val PREVIEW_SEC_FOR_TEST = false
var SHORT_REQ_REWARD_TIME = false
var SHORT_REWARD_MINUTE = "5"
var DEBUG_SEND_QR_ACCOUNT = false
var DEBUG_SEND_QR_HAMI = false

var SCANNER_QR_NEED_LOGIN = true // 掃瞄條碼後必須登入才能進入首頁

val GOOGLE_FORE_AD = false

val OPEN_BILLING_IN_APP = false
val ADD_BILLING_FOR_TEST = false
