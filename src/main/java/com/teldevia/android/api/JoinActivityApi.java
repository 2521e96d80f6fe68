/*
 * Building an instance immediately submits a join request with the account (falling back to
 * "user"), device id, activity id, serial and upload info. The response status selects the
 * callback: 0 goes to error, 1 goes to success with the returned credentials, and 9 goes to
 * repeat. Request failures and empty responses go to error with a fixed default message when none
 * is given.
 */
package com.teldevia.android.api;

import android.content.ContentValues;
import android.text.TextUtils;

import com.teldevia.android.api.bundle.JoinActivityBundle;
import com.teldevia.android.api.entity.JoinActivityEntity;
import com.teldevia.android.api.http.Http;
import com.teldevia.android.tools.SPman;
import com.teldevia.android.tools.Tools;
import com.teldevia.base.KBaseActivity;

import java.util.List;

import org.json.JSONArray;

public class JoinActivityApi {
	final String logTag = JoinActivityApi.class.getSimpleName();
	ContentValues login;
	String account;
	JoinActivityBundle bundle;
	KBaseActivity activity;
	String actId;
	String actSn;
    JSONArray upInfo;
    public JoinActivityApi(KBaseActivity activity, String actId, String actSn, JSONArray upInfo) {
		this.activity = activity;
        this.actId = actId;
        this.actSn = actSn;
        this.upInfo = upInfo;
        login = SPman.getLogin();
		if (login != null)
			account = login.getAsString("account");
		else
			account = "user";

		if (TextUtils.isEmpty(account))
			account = "user";
		joinActivity();
	}

	public void joinActivity(){
        bundle = new JoinActivityBundle();
        bundle.account = account;
        bundle.device = Tools.getDeviceId(activity);
        bundle.act_id = actId;
        bundle.act_sn = actSn;
        bundle.act_upinfo = upInfo;
		String url = Api.getHost(activity)+ bundle.getUrl();
		new Http<JoinActivityEntity>(activity,url, JoinActivityEntity.class) {
			@Override
			public void onError(String s, String s1) {
				error(TextUtils.isEmpty(s) ? "連接系統錯誤" : s);
			}
			@Override
			public void get(JoinActivityEntity joinActivityEntity) {
				// The status checks are independent ifs, so a status other than 0, 1 or 9 triggers
				// no callback at all.
				if (joinActivityEntity!=null&&joinActivityEntity.data!=null&&joinActivityEntity.data.size()!=0) {
					int status = joinActivityEntity.data.get(0).status;
					if (status==0){
						error(joinActivityEntity.errorMessage);
					}
					if (status==1){
						success(joinActivityEntity.data.get(0).user_id,joinActivityEntity.data.get(0).user_pw);
					}
					if (status==9){
						repeat(joinActivityEntity.errorMessage);
					}
				}else
					onError(null,"get");
			}
		}.exec();
    }
    /**
     * Empty default hooks; subclasses override them to handle each outcome.
     */
    public void error(String errorMessage){
	}
	public void repeat(String errorMessage){
	}
	public void success(String account,String password){
	}
}
