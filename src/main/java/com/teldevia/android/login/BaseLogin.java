/*
 * Looks up the saved login. checkLogined first reads SPman.getLogin and returns it when it holds a
 * non-empty account. Otherwise it falls back to migrateOldLogin, which reads OldLogin.getOldLogin
 * and copies that record's account and password into SPman.setLogin, so later lookups find them
 * there. Either path returns the ContentValues it found, or null when neither source has one.
 */
package com.teldevia.android.login;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.teldevia.android.tools.SPman;
import com.teldevia.base.MLogKt;

/**
 * 登入資訊查詢
 * 先讀取 SharedPreferences 的登入資訊，沒有時改用舊版登入
 */

public class BaseLogin {
    final String logTag = BaseLogin.class.getSimpleName();
    Context context;
    public BaseLogin(Context context) {
        this.context = context;
    }
    /**
     * 轉換舊的登入
     * 更改SharedPreferences 登入資訊
     *@return 舊版登入資訊，沒有時為 null
     */
    private ContentValues migrateOldLogin() {

        MLogKt.logv(logTag,"檢查是否有舊版登入");
        ContentValues contentValues = OldLogin.getOldLogin(context);
        if(contentValues!=null){
            String account=contentValues.getAsString("account");
            String password=contentValues.getAsString("password");
            MLogKt.logv(logTag,"account 取得舊版帳號:"+account);

            // Only the account and password come from the old record; the other arguments are
            // fixed values.
            SPman.setLogin(account,password,0,0,"","1");


        }else {
            MLogKt.logv(logTag, "都沒有登入") ;

        }
        return contentValues;
    }

    /**
     * 檢查帳號登入
     * 有已存的帳號時直接回傳，否則轉換舊版登入
     *@param  from 呼叫來源
     *@return 登入資訊，沒有時為 null
     */
    public ContentValues checkLogined(String from) {
        MLogKt.logv(logTag,"檢查帳號登入: from: "+from);
        ContentValues contentValues=SPman.getLogin();
        // A stored record with a null or empty account counts as no login, so it also triggers
        // migration.
        if(contentValues!=null&&!TextUtils.isEmpty(contentValues.getAsString("account") )){
            String account = contentValues.getAsString("account");
            MLogKt.logv(logTag,"account 取得登入帳號:"+account);
            return contentValues;
        }else {
            return migrateOldLogin();
        }
    }

}
