/*
 * Reads the login saved in the "DataProvider" preferences file and clears that file once it has
 * been read, so the old record can be handed over only once.
 */
package com.teldevia.android.login;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.teldevia.base.MLogKt;

public class OldLogin {
    public static void clear(Context appContext) {
        SharedPreferences sp = appContext.getSharedPreferences("DataProvider", Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    public static ContentValues getOldLogin(Context appContext) {
        SharedPreferences sp = appContext.getSharedPreferences("DataProvider", Context.MODE_PRIVATE);
        String account  = sp.getString("username", "");
        String password = sp.getString("password", "");
        // Nothing is cleared when either value is missing; only a complete pair is consumed and
        // removed, so a second call then returns null.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) return null;
        sp.edit().clear().commit();
        MLogKt.logd(OldLogin.class.getSimpleName(), "debug clear old account DataProvider");
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("password", password);
        return values;
    }
}
