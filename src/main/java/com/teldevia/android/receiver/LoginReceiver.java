/*
 * A receiver that logs each broadcast it gets and dispatches on the KEY_ACTION extra to
 * overridable hooks: comparison, update or onForceLogout. Any other value, including the default
 * 0, does nothing beyond the log.
 */
package com.teldevia.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teldevia.base.MLogKt;
import com.teldevia.base.receiver.BaseReceiver;

public class LoginReceiver extends BaseReceiver {
    final String logTag = LoginReceiver.class.getSimpleName();
    public static final String KEY_ACTION = "KEY_ACTION";

    public static final int ACT_COMPARISON = 100;
    public static final int ACT_UPDATE = 200;
    public static final int ACT_SINGLE = 400;

    public static final String KEY_STATUS = "status";
    public static final String KEY_TITLE = "title";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent==null) return;
        MLogKt.loge(logTag, "已登入");
        int act = intent.getIntExtra(KEY_ACTION, 0);
        String status;
        String title;
        switch (act) {
            case ACT_COMPARISON:
                comparison();
                break;

            case ACT_UPDATE:
                update();
                break;

            case ACT_SINGLE:
                // Force logout fires only when the status extra equals "9". The title is passed
                // through and may be null.
                status = intent.getStringExtra(KEY_STATUS);
                title = intent.getStringExtra(KEY_TITLE);
                MLogKt.logd(logTag, "強制登出 FCM [status] " + status + " [title] " + title);
                // 狀態 9 時強迫登出
                if (!TextUtils.isEmpty(status) && status.equals("9")) {
                    onForceLogout(title);
                }
                break;
        }
    }
    public LoginReceiver(Context context) {
        super(context, "LoginReceiver");
    }

    /**
     * @param fcmTitle FCM 回報的訊息標題
     */
    protected void onForceLogout(String fcmTitle) {

    }

    /**
     * The base update, comparison and onForceLogout do nothing, and subclasses override the ones
     * they need.
     */
    public void update() {
    }

    public void comparison() {
    }
    
}
