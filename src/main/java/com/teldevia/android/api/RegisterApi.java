/*
 * Sends a registration request and reports the outcome through onRegistered. The caller's bundle
 * is filled with the device id and the stored Facebook id, then kept in a field. A null response,
 * a non-empty errorMessage, empty data or an empty status each go to onError. There, a non-empty
 * message shows a non-cancelable dialog while an activity is running. Otherwise onRegistered
 * receives whether the first status equals "1".
 */
package com.teldevia.android.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.teldevia.android.tools.Tools;
import com.teldevia.android.R;
import com.teldevia.android.api.bundle.RegisterBundle;
import com.teldevia.android.api.entity.StatusEntity;
import com.teldevia.android.api.http.Http;
import com.teldevia.android.register.RegisterFragment;
import com.teldevia.android.tools.SPman;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.MLogKt;

public abstract class RegisterApi {
	Context context;
	protected RegisterBundle bundle;
	final String tag = RegisterApi.class.getSimpleName();

	public RegisterApi(Context context) {
		this.context = context;
	}

	/**
	 * Mutates the passed bundle; the field keeps it so subclasses can read it after the response
	 * arrives.
	 */
	public void register(final RegisterBundle bundle) {
		bundle.device = Tools.getDeviceId(context);
		bundle.fb_id = SPman.getFacebook().getString("id", "");
		this.bundle = bundle;
		MLogKt.log(RegisterFragment.class.getSimpleName(), "to register: " + new Gson().toJson(bundle), 3);
		String url = Api.getHost(context) + bundle.getUrl();
		MLogKt.log(tag, "Register url :" + url);

		new Http<StatusEntity>(context, url, StatusEntity.class, RegisterApi.class.getSimpleName()) {
			@Override
			public void onError(String error, String from) {
				// No dialog is built for an empty message or when KBaseActivityKt.isRunning() is
				// false; any exception from show() is swallowed below.
				if(TextUtils.isEmpty(error) || !KBaseActivityKt.isRunning())
					return;

				final AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(error).setCancelable(false).setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
				try {
					builder.show();
				}
				catch(Exception ignore) {

				}
			}

			@Override
			public void get(StatusEntity entity) {
				if(entity == null) {
					onError(context.getString(R.string.err_register), "get");
					return;
				}

				MLogKt.log(RegisterApi.class.getSimpleName(), "register response: " + new Gson().toJson(entity), 2);
				String msg = entity.errorMessage;
				// A server error message takes precedence over the status field.
				if(!TextUtils.isEmpty(msg)) {
					onError(msg, "get errorMessage");
					return;
				}

				if(entity.data == null || entity.data.size() == 0) {
					onError(context.getString(R.string.err_register), "get");
					return;
				}

				String status = entity.data.get(0).status;
				if(TextUtils.isEmpty(status)) {
					onError(context.getString(R.string.err_register), "get");
					return;
				}

				// Any status other than "1", such as "0" or "2", yields false.
				onRegistered(status.equals("1"));
			}
		}.exec();
	}

	protected abstract void onRegistered(boolean isSuccess);
}
