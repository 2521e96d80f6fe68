/*
 * Buffers click events in the "record" SharedPreferences file, keyed by account, and uploads them
 * in small batches. record() turns each click into a JSON string. While the static sending flag is
 * set, new clicks go to the in-memory pendingRecords set instead. Otherwise the click joins the
 * account's stored set, and once that set holds three or more, sendRecords posts up to three of
 * them and notes them in sentRecords. MHttp's callbacks then remove the sent strings on success,
 * merge pending clicks back into storage, and clear sending through onFinished.
 */
package com.teldevia.android.record;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.teldevia.android.api.Api;
import com.teldevia.android.api.entity.StatusEntity;
import com.teldevia.android.api.http.Http;
import com.teldevia.android.login.BaseLogin;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecordMgr {

	static final String TAG = "RecordMgr";

	/**
	 * Set from the start of handling a click until the click is saved or the upload's callback
	 * runs onFinished; while set, no second upload starts.
	 */
	static boolean sending;
	
	/**
	 * JSON strings included in the current upload; after a successful response they are removed
	 * from storage.
	 */
	static Set<String> sentRecords;
	/**
	 * Clicks recorded while an upload is in flight; created on first use and merged into storage
	 * when the request ends.
	 */
	static Set<String> pendingRecords;
	
	public static void record(Context context, ClickType clickType, String name) {
		// Nothing is recorded unless the RECORD_SEND setting is true.
		if (!SettingsKt.getRECORD_SEND()) return;
		
		MLogKt.log(TAG, "record "+clickType.name() +" / "+ name, 2);
		
		// Whole seconds, e.g. 12345678 ms becomes "12345".
		String click_time = String.valueOf(System.currentTimeMillis() / 1000);
		// Server codes start at 1: AD_INTRO is 1, AD_INSIDE 2, CHANNEL 3.
		int code = clickType.ordinal() + 1;
		
		Click click = new Click(code, click_time, name);
		
		Gson gson = new Gson();
		
		if (sending) {
			// a request is in flight: keep the click until it finishes
			if (pendingRecords == null) pendingRecords = new HashSet<String>();
			pendingRecords.add(gson.toJson(click));
		} else {
			
			sending = true;
			
			// Clicks are filed under the logged-in account name; no login, an empty name or
			// "single" all fall back to the key "user".
			String account = "";
			BaseLogin login = new BaseLogin(context);
			ContentValues cv = login.checkLogined(TAG);
			if (cv != null) account = cv.getAsString("account");
			if (TextUtils.isEmpty(account) || account.equals("single")) account = "user";
			
			SharedPreferences sp = context.getSharedPreferences("record", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			// Because of clear(), the commit below leaves only this account's set in the file.
			ed.clear();
			
			// Clicks are kept as a set of JSON strings, so two clicks with the same code, second
			// and name count once.
			Set<String> recordSet = sp.getStringSet(account, new HashSet<String>());
			recordSet.add(gson.toJson(click));
			
			// E.g. two stored clicks plus this one make three, so an upload starts and sending
			// stays set until the callback. With fewer, the set is saved and sending is released
			// at once.
			if (recordSet.size() >= 3) {
				sendRecords(context, recordSet, gson, account);
			} else {
				ed.putStringSet(account, recordSet).commit();
				sending = false;
			}
		}
	}

	/**
	 * Builds one RecordBundle from at most three clicks, taken in the set's iteration order, and
	 * starts the request.
	 */
	private static void sendRecords(Context context, Set<String> recordSet, Gson gson, String account) {
		
		List<Click> clickArray = new ArrayList<Click>();
		List<String> pendings = new ArrayList<String>(recordSet);
		// A new set for each upload, so only this batch counts as sent.
		sentRecords = new HashSet<String>();
		
		for (int i = 0; i < pendings.size(); i++) {
			String cs = pendings.get(i);
			Click c = gson.fromJson(cs, Click.class);
			clickArray.add(c);
			sentRecords.add(cs);
			// Caps the batch, e.g. five stored clicks send three.
			if (clickArray.size() == 3) break;
		}
		
		RecordBundle bundle = new RecordBundle();
		bundle.account = account;
		bundle.click_array = clickArray;
		
		String url = Api.getHost(context) + bundle.getUrl();
		MLogKt.log(TAG, "record url="+url, 2);
		
		// Both the error path and the success path of MHttp end in onFinished, so sending is
		// released whatever the response.
		new MHttp(context, url, recordSet, account) {
			@Override protected void onFinished() {
				sending = false;
			}
		}.exec();
	}

	/**
	 * Request whose callbacks reconcile stored clicks with the upload result; the subclass
	 * supplies onFinished.
	 */
	static abstract class MHttp extends Http<StatusEntity> {

		Set<String> recordSet;
		String account;
		
		public MHttp(Context context, String url, Set<String> recordSet, String account) {
			super(context, url, StatusEntity.class, false, false);
			this.recordSet = recordSet;
			this.account = account;
		}
		
		@Override public void onError(String desc, String from) {
			MLogKt.log(TAG, "record: error "+desc+" from "+from, 4);
			
			// On failure the sent clicks are not removed. Only clicks captured during the request
			// are merged into the set given at construction and saved, and only when there are
			// any.
			if (pendingRecords != null && !pendingRecords.isEmpty()) {
				SharedPreferences sp = context.getSharedPreferences("record", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.clear();
				recordSet.addAll(new HashSet<>(pendingRecords));
				pendingRecords.clear();
		        ed.putStringSet(account, recordSet).commit();
			}
			
			onFinished();
		}

		/**
		 * A missing or empty response and a status other than "1" are routed to onError, which
		 * also ends in onFinished.
		 */
		@Override
		public void get(StatusEntity entity) {
			if (entity == null || entity.data == null || entity.data.isEmpty()) {
				onError("no data", "get");
				return;
			}
			
			MLogKt.log(TAG, "record response: "+new Gson().toJson(entity));
			
			StatusEntity.Data data = entity.data.get(0);
			if (TextUtils.isEmpty(data.status) || !data.status.equals("1")) {
				onError("status error", "get");
				return;
			}

			SharedPreferences sp = context.getSharedPreferences("record", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			ed.clear();

			// This local set shadows the recordSet field and is read fresh from storage.
			Set<String> recordSet = sp.getStringSet(account, new HashSet<String>());

			// Removes exactly the strings that were sent; other stored clicks stay for a later
			// upload.
			if (sentRecords != null) {
				for (String key : sentRecords) {
					if (recordSet.contains(key))
						recordSet.remove(key);
				}
				sentRecords.clear();
			}
			
			// Clicks recorded during the request are saved now that the batch is settled.
			if (pendingRecords != null && !pendingRecords.isEmpty()) {
				recordSet.addAll(new HashSet<>(pendingRecords));
				pendingRecords.clear();
			}
			
	        ed.putStringSet(account, recordSet).commit();
			
			onFinished();
		}
		
		/**
		 * Runs at the end of onError and of a successful get, so every completed request reaches
		 * it.
		 */
		protected abstract void onFinished();
	}
	
}
