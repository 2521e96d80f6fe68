package com.teldevia.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.teldevia.android.R;
import com.teldevia.android.api.bundle.BindBundle;
import com.teldevia.android.api.entity.StatusEntity;
import com.teldevia.android.api.http.Http;
import com.teldevia.android.tools.SPman;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

import java.util.List;

public class BindApi {
    Context context;

    public BindApi(Context context) {
        this.context = context;
    }

    /**
     * Sends an account-to-fb_id binding request, keeps the local bind flag in SPman in step with
     * the outcome, and reports through one of three overridable hooks: skipped, error or result.
     * The flag is set true only when the server reports success or returns the fixed already-bound
     * message, and it is set false on other non-empty errors.
     */
    public void bind(String account, String fb_id){

        // 未允許綁定舊帳號時，以英文字母開頭的帳號略過綁定
        if (!SettingsKt.getBIND_OLD_ACCOUNT()) {
            // The account must be non-empty here, because substring(0, 1) throws on an empty
            // string. For example, "abc123" starts with a letter and is skipped, while "0912" goes
            // on to the request.
            String pre = account.substring(0, 1);
            boolean bLetter = pre.matches("[a-zA-Z]");
            if (bLetter) {
                onBindSkipped();
                return;
            }
        }


        BindBundle bundle = new BindBundle();
        bundle.account = account;
        bundle.fb_id = fb_id;
        String url = Api.getHost(context)+ bundle.getUrl();

        new Http<StatusEntity>(context,url,StatusEntity.class,BindApi.class.getSimpleName()) {
            @Override
            public void onError(String s, String errorCode) {
                // A non-empty message decides the flag by the already-bound phrase check. An empty
                // message leaves the flag unchanged and only swaps in a default text for the log.
                if(!TextUtils.isEmpty(s)) {

                    // 根據錯誤訊息自行判斷
                    if (s.contains("此帳號已綁定過")) {
                        SPman.setBind(true);
                    } else {
                        SPman.setBind(false);
                    }

                } else {
                    s = "綁定帳號錯誤";
                }
                MLogKt.logw(BindApi.class.getSimpleName(),s);

                onBindError();
            }

            @Override
            public void get(StatusEntity entity) {
                MLogKt.logw(BindApi.class.getSimpleName(),"bind account response: "+new Gson().toJson(entity));
                // A parsed response that carries an error message is routed through onError, so it
                // gets the same phrase check and ends in onBindError.
                if (!TextUtils.isEmpty(entity.errorMessage)) {
                    onError(entity.errorMessage,"get");
                    return;
                }
                if (entity.data == null || entity.data.size() == 0) {
                    onError(null,"get");
                } else {
                    // Only a status of exactly "1" counts as success; a null, empty or any other
                    // status gives false.
                    String status = entity.data.get(0).status;
                    boolean bindSuccess = false;
                    if (!TextUtils.isEmpty(status))
                        bindSuccess = status.equals("1");


                    SPman.setBind(
                            !TextUtils.isEmpty(entity.errorMessage) && entity.errorMessage.contains("此帳號已綁定過") ? true : bindSuccess);

                    if (bindSuccess)
                        KBaseActivityKt.toast(context,R.string.bind_success);

                    // Called for failed binds too, with false, as long as the response carried a
                    // data entry.
                    onBindResult(bindSuccess);
                }
            }
        }.exec();
    }


    /**
     * The default hooks do nothing; subclasses override the ones they need.
     */
    protected void onBindResult(boolean succ) { }
    protected void onBindError() { }
    protected void onBindSkipped() { }
}
