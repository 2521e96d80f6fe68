/*
 * Reports the current playback channel to the server, limited to one upload per configured number
 * of calls.
 */
package com.teldevia.android;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.teldevia.Cons;
import com.teldevia.android.api.Api;
import com.teldevia.android.api.bundle.StatusUploadBundle;
import com.teldevia.android.api.entity.StatusEntity;
import com.teldevia.android.api.http.Http2;
import com.teldevia.android.tools.SPman;
import com.teldevia.android.tools.Tools;
import com.teldevia.android.v360.Video360Activity;
import com.teldevia.base.MLogKt;

import teldevia.com.play_module.ChData;
import teldevia.com.play_module.ItemType;
import teldevia.com.play_module.PlayService;

public class UploadState {

	/**
	 * Counts calls since the last upload and is reset only when the throttle lets a call through.
	 */
	private static int uploadCount;

	public static void upload(Context context){
		int uploadStateTime = SPman.getStateupload();
		uploadCount++;
		MLogKt.logv("UploadState", "stateupload/uploadStateTime " + uploadStateTime + "," + uploadCount);
		// N comes from getStateupload, and 0 or less disables uploads. With N = 3, calls one and
		// two return, while call three resets the count and continues, even if a later check then
		// stops it.
		if (uploadStateTime <= 0 || uploadCount < uploadStateTime) {
			return;
		}
		uploadCount = 0;
		ChData chData = PlayService.getChData();
		// Video360Activity.playId takes priority; otherwise a playing channel is required, with
		// VOD sent as -1.
		String chNo = Video360Activity.playId;
		if (TextUtils.isEmpty(chNo)) {
			if (chData == null || !PlayService.isPlaying()) {
				return;
			}
			if (chData.itemType != null && chData.itemType == ItemType.VOD) {
				chNo = "-1";
			} else if (!TextUtils.isEmpty(chData.id)) {
				chNo = chData.id;
			} else {
				return;
			}
		}
		int no = -1;
		try {
			// A non-numeric id ends the call without an upload.
			no = Integer.parseInt(chNo);
		} catch (Exception e) {
			return;
		}

		String user = SPman.getLogin().getAsString("account");
		String defaultAccount = context.getString(R.string.default_account);
		// Empty, single or default accounts are sent as hami when isHami holds, and otherwise as
		// an empty user.
		if (TextUtils.isEmpty(user) || user.equals("single") || user.equals(defaultAccount)) {
			user = SPman.isHami() ? "hami" : "";
		}
		int version = Tools.getVersionCode(context);
		StatusUploadBundle uploadBundle = new StatusUploadBundle(Tools.getDeviceId(context), user, no, String.valueOf(version));
		String url = Api.getHost(context) + uploadBundle.getUrl();
		Http2<StatusEntity> httpGetter = new Http2<StatusEntity>(context, url, StatusEntity.class, "UploadState", uploadBundle.action) {
			@Override
			public void onError(String error, String arg0) {
				MLogKt.loge("UploadState", "response error " + error);
			}

			@Override
			public void get(StatusEntity statusEntity) {
				// A null body is routed to onError for logging; a parsed body is only logged as
				// JSON in debuggable builds.
				if (statusEntity == null) {
					onError("statusEntity null", "get");
				} else {
					if (Cons.isDebuggable) {
						MLogKt.logi("UploadState", "dex master UploadState response: " + new Gson().toJson(statusEntity));
					}
				}
			}
		};

		httpGetter.exec();
	}
}
