/*
 * Sends a nickname change for the saved login account and reports through onNicknameResult. An
 * empty nickname, no saved login, or an empty, default or "single" account fails at once with a
 * null message and no request. While the request runs a progress dialog may be shown, and both
 * response paths hide it. Success means the first data entry has status "1", after which the
 * nickname is saved through SPman.
 */
package com.teldevia.android.api;

import android.content.ContentValues;
import android.text.TextUtils;

import com.teldevia.android.R;
import com.teldevia.android.api.bundle.NicknameBundle;
import com.teldevia.android.api.entity.StatusEntity;
import com.teldevia.android.api.http.Http2;
import com.teldevia.android.tools.SPman;
import com.teldevia.base.KBaseActivity;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.MLogKt;

/**
 * 暱稱設定api
 */
public abstract class NicknameApi {

	final String tag = NicknameApi.class.getSimpleName();

	KBaseActivity activity;

	String nickname;

	public NicknameApi(KBaseActivity act) {
		this.activity = act;
	}


	public void set(String nickname) {
		if (TextUtils.isEmpty(nickname)) {
			onNicknameResult(false, nickname, null);
			return;
		}

		// Kept in the field for the callbacks; a second call before the first response overwrites
		// it.
		this.nickname = nickname;

		ContentValues login = SPman.getLogin();
		if (login == null) {
			onNicknameResult(false, nickname, null);
			return;
		}

		String account = login.getAsString("account");
		if (TextUtils.isEmpty(account) || account.equals(activity.getString(R.string.default_account)) || account.equals("single")) {
			onNicknameResult(false, nickname, null);
			return;
		}

		if (activity != null && KBaseActivityKt.isRunning()) {
			activity.showProgressDialog(true, "請稍候");
		}

		NicknameBundle bundle = new NicknameBundle(account, nickname);
		String url = Api.getHost(activity) + bundle.getUrl();

		MLogKt.log(tag, "nickname api:" + url);

		(new Http2<StatusEntity>(activity, url, StatusEntity.class, "TAG", bundle.action) {

			@Override
			public void onError(String msg, String from) {
				if (activity != null) {
					activity.showProgressDialog(false, null);
				}

                MLogKt.log(NicknameApi.this.tag, "nickname error: " + msg + " /from:" + from);
				if (TextUtils.isEmpty(msg)) {msg = "取得暱稱時發生錯誤";}
				onNicknameResult(false, NicknameApi.this.nickname, msg);
			}

			@Override
			public void get(StatusEntity result) {
				if (activity != null) {
					activity.showProgressDialog(false, null);
				}

				if (result == null ||
						result.data == null || result.data.size() == 0) {
					// An empty response is sent to onError with a null message, so it reports
					// "取得暱稱時發生錯誤".
					onError(null, "get");
					return;
				}

				String status = result.data.get(0).status;
				if (!TextUtils.isEmpty(status) && status.equals("1")) {
					SPman.setNickname(NicknameApi.this.nickname);
					onNicknameResult(true, NicknameApi.this.nickname, null);
				} else {
					// Uses the server's error message, or the default text when it is empty.
					String msg = result.errorMessage;
					if (TextUtils.isEmpty(msg)) {msg = "設定暱稱時發生錯誤";}
					onNicknameResult(false, NicknameApi.this.nickname, msg);
				}
			}
		}).exec();
	}


	/**
	 * 回傳設定暱稱結果
	 */
	protected abstract void onNicknameResult(boolean isSuccess, String nickname, String errorMsg);

}
