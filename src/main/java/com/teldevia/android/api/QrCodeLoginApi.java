/*
 * Sends a "qrlogin" request carrying an account, the device id, a push token and a flag, then
 * calls the subclass's onLoggedIn once a response arrives with data. In debuggable builds, debug
 * settings can replace the account and force the flag, but only when QR scanning does not require
 * login. Failures are logged and shown as a toast, and the hook is not called.
 */
package com.teldevia.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drateza.obj.bundle.BasicBundle;
import com.drateza.obj.entity.BasicEntity;
import com.teldevia.Cons;
import com.teldevia.android.R;
import com.teldevia.android.api.http.Http2;
import com.teldevia.android.tools.Tools;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

import java.util.List;

public abstract class QrCodeLoginApi {
	/**
	 * Request parameters: action and ostype have fixed defaults, and exec fills in the other
	 * fields.
	 */
	class QCLBundle extends BasicBundle {
		public String action = "qrlogin";
		public String account;
		public String device;
		public String gcm;
		public String ishami;
		public String ostype = "Android";
	}

	/**
	 * Response shape; only whether the data list is non-empty is checked, and auth is never read.
	 */
	class QCLEntity extends BasicEntity {
		class Data {
			public String auth;
		}

		public List<Data> data;
	}

	final String tag = QrCodeLoginApi.class.getSimpleName();
	Context context;

	public QrCodeLoginApi(Context context) {
		this.context = context;
	}

	public void exec(String account, String gcm, boolean ishami) {
		QCLBundle bundle = new QCLBundle();
		bundle.account = account;
		bundle.device = Tools.getDeviceId(context);
		// The debug override needs all three conditions; a stored "sca_login_account" preference
		// wins, otherwise the debug_account resource is used.
		if(SettingsKt.getDEBUG_SEND_QR_ACCOUNT() && !SettingsKt.getSCANNER_QR_NEED_LOGIN() && Cons.isDebuggable) {
			SharedPreferences pref = context.getSharedPreferences("debug", Context.MODE_PRIVATE);
			String value = pref.getString("sca_login_account", "");
			if(!TextUtils.isEmpty(value))
				bundle.account = value;
			else
				bundle.account = context.getString(R.string.debug_account);
		}
		// Runs after the debug override, so an account still empty or null from either path falls
		// back to the default_account resource.
		if(TextUtils.isEmpty(bundle.account))
			bundle.account = context.getString(R.string.default_account);
		bundle.gcm = gcm;
		// The flag travels as the string "1" or "0"; a debug setting can force "1" under the same
		// conditions as the account override.
		bundle.ishami = ishami ? "1" : "0";
		if(SettingsKt.getDEBUG_SEND_QR_HAMI() && !SettingsKt.getSCANNER_QR_NEED_LOGIN() && Cons.isDebuggable)
			bundle.ishami = "1";
		String url = Api.getHost(context) + bundle.getUrl();

		MLogKt.log(tag, "scanner: send fcm token url= " + url, 1);
		new Http2<QCLEntity>(context, url, QCLEntity.class, tag, bundle.action) {
			@Override
			public void onError(String error, String from) {
				MLogKt.log(tag, "scanner: request send fcm token error: " + error + ", from " + from, 4);
				// An empty error is replaced with a fixed message so the toast is never blank.
				if(TextUtils.isEmpty(error))
					error = "發生不明錯誤";
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void get(QCLEntity entity) {
				// A null entity or an empty data list is treated as a failure, so onLoggedIn is
				// skipped.
				if(entity == null || entity.data == null || entity.data.isEmpty()) {
					onError("response null", "get");
					return;
				}
				Toast.makeText(context, "機上盒登入", Toast.LENGTH_SHORT).show();
				if(Cons.isDebuggable)
					MLogKt.log(tag, "response send fcm: " + new Gson().toJson(entity), 1);
				onLoggedIn();
			}
		}.exec();
	}

	/**
	 * Called only after a response with at least one data element.
	 */
	protected abstract void onLoggedIn();
}
