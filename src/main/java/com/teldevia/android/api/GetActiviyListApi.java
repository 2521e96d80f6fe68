/*
 * Building an instance immediately requests the activity list for the stored login account,
 * falling back to "user" when there is no login or the account is empty. The result is published
 * through static fields: the count goes to MainActivity.ACTIVITY_COUNT, a single activity goes to
 * the join fragments' data, and several go to ActivityFragment.list. Failures call error, which
 * does nothing unless a subclass overrides it.
 */
package com.teldevia.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.teldevia.android.MainActivity;
import com.teldevia.android.activity.ActivityFragment;
import com.teldevia.android.activity.JoinActivityFragment2;
import com.teldevia.android.activity.JoinActivityFragmentWeb;
import com.teldevia.android.api.bundle.GetActivityListBundle;
import com.teldevia.android.api.entity.GetActivityListEntity;
import com.teldevia.android.api.http.Http;
import com.teldevia.android.tools.SPman;
import com.teldevia.android.tools.Tools;

import java.util.List;

public class GetActiviyListApi {
	final String logTag = GetActiviyListApi.class.getSimpleName();
	Context context;
	ContentValues login;
	String account;
	GetActivityListBundle bundle;
	public GetActiviyListApi(Context context) {
		this.context = context;
		login = SPman.getLogin();
		if (login != null)
			account = login.getAsString("account");
		else
			account = "user";

		if (TextUtils.isEmpty(account))
			account = "user";

		// The request starts from the constructor, so no separate call is needed.
		getActivity();
	}

	public void getActivity(){
        bundle = new GetActivityListBundle();
        bundle.account = account;
        bundle.device = Tools.getDeviceId(context);
		String url = Api.getHost(context)+ bundle.getUrl();
		new Http<GetActivityListEntity>(context,url, GetActivityListEntity.class) {
			@Override
			public void onError(String s, String s1) {
				error();
			}

			@Override
			public void get(GetActivityListEntity getActivityListEntity) {
				if (getActivityListEntity!=null&&getActivityListEntity.data!=null&&getActivityListEntity.data.size()!=0) {
					// act_data of the first entry must be non-null. A count of 0 only sets
					// ACTIVITY_COUNT to 0 and leaves the fragment fields holding their previous
					// values.
					int count = getActivityListEntity.data.get(0).act_data.size();
					MainActivity.ACTIVITY_COUNT = count;
                    // With one activity of act_type 3, both fragment fields point to the same
                    // object; for any other type, only JoinActivityFragment2.data is set.
                    if (count==1){
						if (getActivityListEntity.data.get(0).act_data.get(0).act_type==3)
							JoinActivityFragmentWeb.data = JoinActivityFragment2.data = getActivityListEntity.data.get(0).act_data.get(0);
						else
							JoinActivityFragment2.data = getActivityListEntity.data.get(0).act_data.get(0);
					}
					if (count>1){
						ActivityFragment.list = getActivityListEntity.data.get(0).act_data;
                    }
				}else
					onError(null,"get");
			}
		}.exec();
    }

	/**
	 * Empty hook called on request failure or an empty response; subclasses override it to react.
	 */
	public void error(){

	}
}
