/*
 * Requests page 1 of the mall listing for sid "1" and only logs the outcome, errors through loge
 * and a successful response serialized to JSON through logv; nothing is handed back to the caller.
 */
package com.teldevia.android.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldevia.android.api.bundle.MallBundle;
import com.teldevia.android.api.entity.MallEntity;
import com.teldevia.android.api.http.Http;
import com.teldevia.base.MLogKt;

/**
 * 全部商城
 */
public class MallApi {

	Context context;

	public MallApi(Context context) {
		this.context = context;
	}

	public void get() {
		MallBundle bundle = new MallBundle();
		bundle.page = 1;
		bundle.sid = "1";
		String url = Api.getHost(context) + bundle.getUrl();

		new Http<MallEntity>(context, url, MallEntity.class, MallApi.class.getSimpleName()) {

			@Override
			public void onError(String msg, String from) {
                MLogKt.loge(MallApi.class.getSimpleName(), "onError: " + msg);
			}

			@Override
			public void get(MallEntity result) {
                MLogKt.logv(MallApi.class.getSimpleName(), "mall response: " + new Gson().toJson(result));
			}
		}.exec();
	}
}
