/*
 * Sends a chat message for the current channel as soon as it is constructed, but only when
 * BaseLogin returns login info. The timestamp is captured once in the constructor, so later calls
 * to send reuse it. An empty channel name calls no_chid instead of sending. The first response
 * status goes to sendstatus. Both hooks are empty here, and request errors are ignored.
 */
package com.teldevia.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.teldevia.android.KConsKt;
import com.teldevia.android.api.bundle.SendchamsgBundle;
import com.teldevia.android.api.entity.SendchamsgEntity;
import com.teldevia.android.api.http.Http;
import com.teldevia.android.login.BaseLogin;
import com.teldevia.android.tools.SPman;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SendchamsgApi {
	SendchamsgBundle bundle;
	Context context;
	final String tag = SendchamsgApi.class.getSimpleName();
	String url;
	Date date;
	SimpleDateFormat dateFormat;
	String datetime;
	ContentValues loginInfo;

	public SendchamsgApi(Context context, final String msg, final String msgtype) {
		this.context = context;
		date = new Date();
		// The pattern places a literal "%20", the URL encoding of a space, between the date and
		// the time.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
		datetime = dateFormat.format(date);
		loginInfo = new BaseLogin(context).checkLogined(tag);
		SPman.getFacebook();
		if(loginInfo != null) {
			send(msg, msgtype);
		}
	}

	public void send(String msg, String msgtype) {
		bundle = new SendchamsgBundle();
		// Uses Build.DEVICE here, unlike the other requests, which use Tools.getDeviceId.
		bundle.device = Build.DEVICE;

		bundle.chid = KConsKt.getCurrentchannel_Name();
		if(TextUtils.isEmpty(bundle.chid)) {
			no_chid();
			return;
		}
		bundle.account = loginInfo.getAsString("account");

		String nickname = SPman.getNickname();
		// A fixed guest nickname is used when none is stored.
		bundle.nickname = TextUtils.isEmpty(nickname) ? "訪客" : nickname;
		bundle.msg = msg;
		bundle.msgtype = msgtype;
		bundle.datetime = datetime;

		url = Api.getHost(context) + bundle.getUrl();

		new Http<SendchamsgEntity>(context, url, SendchamsgEntity.class) {
			@Override
			public void onError(String error, String from) {
			}

			@Override
			public void get(SendchamsgEntity entity) {
				sendstatus(entity.data.get(0).status);
			}
		}.exec();
	}

	public void sendstatus(int status) {

	}

	public void no_chid() {

	}
}
