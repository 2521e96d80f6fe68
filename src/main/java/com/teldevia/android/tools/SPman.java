/*
 * Stores the app's persistent state in Android SharedPreferences through static getters and
 * setters, each group of values in its own named file such as login, product, adver, login_group,
 * query or flow. Every method opens its file through the static appContext, so that field must be
 * assigned first; most methods return a neutral value such as false, 0, an empty string or list,
 * or null while it is unset. Object lists are stored as Gson JSON strings with one entry per item,
 * and their setters clear the file before writing so stale items are dropped. Writes use commit,
 * which is synchronous and blocks the caller until the file is written. Some calls do more than
 * store: clearing the login also clears OldLogin and logs out of FbLoginMgr, and clearPauseTime
 * also removes the stored parameter.
 */
package com.teldevia.android.tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sky.twgpub.ad_player.Adver;
import com.teldevia.android.R;
import com.teldevia.android.api.entity.LoginEntity;
import com.teldevia.android.api.entity.SystemEntity;
import com.teldevia.android.login.FbLoginMgr;
import com.teldevia.android.login.OldLogin;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SPman {

	/**
	 * Context used to open every preferences file; setDefaultGroupIndex, getDefaultGroupIndex and
	 * getStateupload use it without a null check, so it must be set before they run.
	 */
	public static Context appContext;

	/**
	 * Saves the login record to the "login" file, or wipes it when the account is empty or equals
	 * the default_account resource string; returns the commit result, or false without a context.
	 */
	public static boolean setLogin(String account, String password, int gold_coin, int point_coin, String nickname, String isqrcode) {
		if (appContext == null) {
			return false;
		}
		MLogKt.logd("SPman","setLogin: "+account+","+isqrcode);
		SharedPreferences loginPreferences = appContext.getSharedPreferences("login", Context.MODE_PRIVATE);

		// Clear branch: the whole "login" file is emptied, then the OldLogin data and the Facebook
		// session are dropped as well, so all three stay in step.
		if (TextUtils.isEmpty(account) || account.equals(appContext.getString(R.string.default_account))) {
			boolean result = loginPreferences.edit().clear().commit();
			OldLogin.clear(appContext);
			FbLoginMgr.logout();
			return result;
		}

		// The "single" account ends any Facebook session but still falls through and is saved like
		// any other account.
		if (account.equals("single")) {
			FbLoginMgr.logout();
		}

		SharedPreferences.Editor editor = loginPreferences.edit();
		editor.putString("account", account);
		editor.putString("password", password);
		editor.putInt("gold_coin", gold_coin);
		editor.putInt("point_coin", point_coin);
		editor.putString("nickname",nickname );
		editor.putString("isqrcode",isqrcode );

		if (TextUtils.isEmpty(account)) {
			editor.putBoolean("logout", true);
		} else {
			editor.putBoolean("logout", false);
		}
		MLogKt.log(SPman.class.getSimpleName(),"account save login: ["+account+"]",Log.DEBUG);
		return editor.commit();
	}

	/**
	 * Builds a ContentValues snapshot of the login file; when there is no context, the result is
	 * empty rather than null.
	 */
	public static ContentValues getLogin() {
		if (appContext == null) {
			return new ContentValues();
		}


		SharedPreferences loginPreferences = appContext.getSharedPreferences("login", Context.MODE_PRIVATE);
		String account = loginPreferences.getString("account", "");
		String password = loginPreferences.getString("password", "");
		int gold_coin = loginPreferences.getInt("gold_coin", 0);
		int point_coin = loginPreferences.getInt("point_coin", 0);
		boolean isLogout = loginPreferences.getBoolean("logout", false);

		ContentValues loginInfo = new ContentValues();
		// A stored default account is reported as logged out: account and password both come back
		// as "", while coins and nickname are passed through unchanged.
		if (account.equals(appContext.getString(R.string.default_account))) {
			account = "";
			password = "";
		}
		loginInfo.put("account", account);
		loginInfo.put("password", password);
		loginInfo.put("logout", isLogout);
		loginInfo.put("gold_coin", gold_coin);
		loginInfo.put("point_coin", point_coin);
		// isqrcode defaults to "0", the same value isQrcode treats as false.
		loginInfo.put("isqrcode", loginPreferences.getString("isqrcode","0"));
		loginInfo.put("nickname", loginPreferences.getString("nickname",""));
		MLogKt.log(SPman.class.getSimpleName(),"account get login: ["+account+"]",Log.DEBUG);

		return loginInfo;
	}

	public static boolean clearLogin() {
		if (appContext == null) {
			return false;
		}
		// The empty account sends setLogin down its clear branch, so this also clears OldLogin and
		// logs out of FbLoginMgr.
		return setLogin("", "", 0, 0, "", "0");
	}

	public static void setGoldCoin(int goldCoin) {
		if (appContext == null) {
			return;
		}

		SharedPreferences loginPreferences = appContext.getSharedPreferences("login", Context.MODE_PRIVATE);
		loginPreferences.edit().putInt("gold_coin", goldCoin).commit();
	}

	public static int getGoldCoin() {
		if (appContext == null) {
			return 0;
		}

		SharedPreferences loginPreferences = appContext.getSharedPreferences("login", Context.MODE_PRIVATE);
		return loginPreferences.getInt("gold_coin", 0);
	}

	public static void setPointCoin(int pointCoin) {
		if (appContext == null) {
			return;
		}

		SharedPreferences loginPreferences = appContext.getSharedPreferences("login", Context.MODE_PRIVATE);
		loginPreferences.edit().putInt("point_coin", pointCoin).commit();
	}

	public static int getPointCoin() {
		if (appContext == null) {
			return 0;
		}

		SharedPreferences loginPreferences = appContext.getSharedPreferences("login", Context.MODE_PRIVATE);
		return loginPreferences.getInt("point_coin", 0);
	}

	/**
	 * Flips the stored "api" flag on each call; two calls restore the starting value, and getHost
	 * reads it with a default of false.
	 */
	public static void switchHost() {
		if (appContext == null) {
			return;
		}
		SharedPreferences apiPreferences = appContext.getSharedPreferences("api", Context.MODE_PRIVATE);
		boolean useTest = apiPreferences.getBoolean("api", false);
		apiPreferences.edit().putBoolean("api", !useTest).commit();
	}

	public static boolean getHost() {
		if (appContext == null) {
			return false;
		}

		SharedPreferences apiPreferences = appContext.getSharedPreferences("api", Context.MODE_PRIVATE);
		return apiPreferences.getBoolean("api", false);
	}

	/**
	 * Replaces every stored product. A null list leaves the file untouched, while an empty list
	 * leaves it cleared.
	 */
	public static void setProduct(List<SystemEntity.Product> product) {
		if (appContext == null) {
			return;
		}

		if (product == null) {
			return ;
		}

		SharedPreferences productShared = appContext.getSharedPreferences("product", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = productShared.edit();
		// The clear is committed on its own first, so the file is already empty before the loop
		// runs and no earlier product survives.
		editor.clear().commit();

		if (product.isEmpty()) {
			return ;
		}

		Gson gson = new Gson();
		for (SystemEntity.Product p : product) {
			if (p == null) {
				continue;
			}

			String productStr = gson.toJson(p);
			MLogKt.log(SPman.class.getSimpleName(), "billing: product: " + productStr, Log.VERBOSE);

			// Entries are keyed by pid, so two products with the same pid keep only the later one.
			editor.putString(p.pid, productStr);
		}

		editor.commit();
	}

	/**
	 * Decodes every entry in the product file. Order follows the map returned by getAll, not the
	 * order given to setProduct.
	 */
	public static List<SystemEntity.Product> getProduct() {
		if (appContext == null) {
			return new ArrayList();
		}

		List<SystemEntity.Product> result = new ArrayList();
		Gson gson = new Gson();
		SharedPreferences productShared = appContext.getSharedPreferences("product", Context.MODE_PRIVATE);
		Map<String, ?> productMap = productShared.getAll();
		if (productMap == null) {
			return result;
		}

		Iterator<String> iter = productMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();

			// Every value written by setProduct is a String, so this cast holds for entries
			// written by that method.
			String productStr = (String) productMap.get(key);
			if (TextUtils.isEmpty(productStr)) {
				continue;
			}
			result.add(gson.fromJson(productStr, SystemEntity.Product.class));
		}

		return result;
	}

	public static boolean isHami() {
		if (appContext == null) {
			return false;
		}

		return appContext.getSharedPreferences("hami", Context.MODE_PRIVATE).getBoolean("hami", false);
	}

	public static void setHami(boolean b) {
		if (appContext == null) {
			return;
		}

		// The test setting forces the flag to true whatever the caller passed.
		if (SettingsKt.getTEST_FOR_HAS_HAMI()) {
			b = true;
		}

		appContext.getSharedPreferences("hami", Context.MODE_PRIVATE).edit().putBoolean("hami", b).commit();
	}

	public static boolean getBind() {
		if (appContext == null) {
			return false;
		}

		return appContext.getSharedPreferences("bind", Context.MODE_PRIVATE).getBoolean("bind", false);
	}

	public static void setBind(boolean b) {
		if (appContext == null) {
			return;
		}

		appContext.getSharedPreferences("bind", Context.MODE_PRIVATE).edit().putBoolean("bind", b).commit();
	}

	public static boolean getAD() {
		if (appContext == null) {
			return false;
		}

		return appContext.getSharedPreferences("ad", Context.MODE_PRIVATE).getBoolean("ad", false);
	}

	public static void setAD(boolean b) {
		if (appContext == null) {
			return;
		}

		appContext.getSharedPreferences("ad", Context.MODE_PRIVATE).edit().putBoolean("ad", b).commit();
	}

	public static void setFacebook(String id, String name, String link, String photo) {
		if (appContext == null) {
			return;
		}

		SharedPreferences fb = appContext.getSharedPreferences("facebook", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = fb.edit();
		editor.putString("id", id);
		editor.putString("name", name);
		editor.putString("link", link);
		editor.putString("photo", photo);
		editor.commit();
	}

	/**
	 * Returns the preferences object itself, so callers read id, name, link and photo directly;
	 * without a context the result is null.
	 */
	public static SharedPreferences getFacebook() {
		if (appContext == null) {
			return null;
		}
		SharedPreferences fb = appContext.getSharedPreferences("facebook", Context.MODE_PRIVATE);

		return fb;
	}

	public static void clearFacebook() {
		if (appContext == null) {
			return;
		}

		SharedPreferences fb = appContext.getSharedPreferences("facebook", Context.MODE_PRIVATE);
		fb.edit().clear().commit();
	}

	public static void clearHamiCount() {
		if (appContext == null) {
			return ;
		}

		SharedPreferences count = appContext.getSharedPreferences("hami_count", Context.MODE_PRIVATE);
		count.edit().clear().commit();
	}

	/**
	 * Read-modify-write on one key: a stored 3 becomes 4, and a missing count becomes 1.
	 */
	public static void hamiCount() {
		if (appContext == null) {
			return ;
		}

		SharedPreferences count = appContext.getSharedPreferences("hami_count", Context.MODE_PRIVATE);
		int num = count.getInt("count", 0);
		count.edit().putInt("count", ++num).commit();
	}

	public static int getHamiCount() {
		if (appContext == null) {
			return 0;
		}

		SharedPreferences count = appContext.getSharedPreferences("hami_count", Context.MODE_PRIVATE);
		return count.getInt("count", 0);
	}

	/**
	 * Stores the parameter as JSON under "par", plus its stateupload as a separate int that
	 * getStateupload reads without parsing JSON.
	 */
	public static boolean setParamter(SystemEntity.Paramter param) {
		if (appContext == null) {
			return false;
		}

		SharedPreferences parPreferences = appContext.getSharedPreferences("paramter", Context.MODE_PRIVATE);
		if (param == null) {
			MLogKt.log(SPman.class.getSimpleName(), "clear paramter.........................", Log.INFO);
			// A null parameter removes only "par"; the separate stateupload value keeps its last
			// saved number.
			return parPreferences.edit().remove("par").commit();
		}

		SharedPreferences.Editor editor = parPreferences.edit();
		editor.putString("par", new Gson().toJson(param));
		editor.putInt("stateupload", param.stateupload);
		return editor.commit();
	}

	/**
	 * Always reads the single "par" entry, whatever key is passed; a missing entry or JSON that
	 * Gson cannot parse yields null.
	 */
	public static SystemEntity.Paramter getParamter(String key) {
		if (appContext == null) {
			return null;
		}

		SharedPreferences parPreferences = appContext.getSharedPreferences("paramter", Context.MODE_PRIVATE);
		String parameterStr  = parPreferences.getString("par", "");
		if (TextUtils.isEmpty(parameterStr)) {
			return null;
		}
		try{
		 return new Gson().fromJson(parameterStr, SystemEntity.Paramter.class);
		}
		catch (Exception e){
			return null;
		}
	}

	/**
	 * Replaces the stored adverts, keyed by list position as "0", "1", "2" and so on; a null list
	 * changes nothing.
	 */
	public static void setAdver(List<Adver> advers) {
		if (advers == null) {
			return;
		}
		if (appContext == null) {
			return;
		}

		SharedPreferences adverPreferences = appContext.getSharedPreferences("adver", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = adverPreferences.edit();
		editor.clear().commit();

		Gson gson = new Gson();
		for (int i = 0; i < advers.size(); i++) {
			Adver adver = advers.get(i);
			// The index key is what lets getAdver rebuild the original order.
			editor.putString("" + i, gson.toJson(adver));
		}

		editor.commit();
	}

	public static List<Adver> getAdver() {
		if (appContext == null) {
			return new ArrayList();
		}

		SharedPreferences adverPreferences = appContext.getSharedPreferences("adver", Context.MODE_PRIVATE);
		Map<String, ?> adMap = adverPreferences.getAll();
		if (adMap == null || adMap.size() == 0) {
			return new ArrayList();
		}

		// A TreeMap on integer keys restores list order. Sorting the string keys would put "10"
		// before "2", and getAll gives no order at all.
		Map<Integer, Adver> sortMap = new TreeMap();

		Gson gson = new Gson();
		Iterator<String> iter = adMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			String adverStr = (String) adMap.get(key);
			// Integer.valueOf expects every key in the file to be a decimal index, as setAdver
			// writes them.
			sortMap.put(Integer.valueOf(key), gson.fromJson(adverStr, Adver.class));
		}

		return new ArrayList(sortMap.values());
	}

	public static boolean inTW() {
		if (appContext == null) {
			return false;
		}

		SharedPreferences tempPreferences = appContext.getSharedPreferences("temp", Context.MODE_PRIVATE);
		// Defaults to true until setInTW has stored a value.
		return tempPreferences.getBoolean("inTW", true);
	}

	public static void setInTW(boolean inTW) {
		if (appContext == null) {
			return;
		}

		SharedPreferences tempPreferences = appContext.getSharedPreferences("temp", Context.MODE_PRIVATE);
		tempPreferences.edit().putBoolean("inTW", inTW).commit();
	}

	public static void setDefaultGroupIndex(int index) {
		SharedPreferences tempPreferences = appContext.getSharedPreferences("temp", Context.MODE_PRIVATE);
		tempPreferences.edit().putInt("defaultGroupIndex", index).commit();
	}

	public static int getDefaultGroupIndex() {
		SharedPreferences tempPreferences = appContext.getSharedPreferences("temp", Context.MODE_PRIVATE);
		return tempPreferences.getInt("defaultGroupIndex", 0);
	}

	/**
	 * Replaces the stored login groups, keyed by list index as setAdver does; a null list changes
	 * nothing.
	 */
	public static void setLoginGroups(List<LoginEntity.Group> groups) {
		if (groups == null) {
			return;
		}
		if (appContext == null) {
			return;
		}

		SharedPreferences loginGroupPreferences = appContext.getSharedPreferences("login_group", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = loginGroupPreferences.edit();
		editor.clear().commit();

		Gson gson = new Gson();
		for (int i = 0; i < groups.size(); i++) {
			LoginEntity.Group group = groups.get(i);

			// A group Gson fails to serialise is skipped, leaving a gap at its index; for example,
			// if index 1 fails, only keys 0 and 2 are saved.
			try {
				editor.putString("" + i, gson.toJson(group));
			} catch (Exception e) {
				//不丟出RuntimeException
			}

		}

		editor.commit();
	}

	/**
	 * Returns the stored groups in index order. Entries that fail to decode are dropped, so with
	 * keys 0 and 2 the result has two items.
	 */
	public static List<LoginEntity.Group> getLoginGroups() {
		if (appContext == null) {
			return new ArrayList<LoginEntity.Group>();
		}

		SharedPreferences loginGroupPreferences = appContext.getSharedPreferences("login_group", Context.MODE_PRIVATE);
		Map<String, ?> gropMap = loginGroupPreferences.getAll();
		if (gropMap == null || gropMap.size() == 0) {
			return new ArrayList<LoginEntity.Group>();
		}


		Gson gson = new Gson();
		Iterator<String> iter = gropMap.keySet().iterator();
		LoginEntity.Group group = null;
		Map<Integer, LoginEntity.Group> sortMap = new TreeMap();
		while (iter.hasNext()) {
			String key = iter.next();
			String groupStr = (String) gropMap.get(key);
			try {
				group = gson.fromJson(groupStr, LoginEntity.Group.class );
			} catch (Exception e) {
				group = null;
			}

			// A failed decode leaves group null, so that key is left out of the result.
			if (group != null) {
				sortMap.put(Integer.valueOf(key), group);
			}
		}

		return new ArrayList(sortMap.values());
	}

	/**
	 * Looks up one group by its stored index key. With a gap, position 2 still finds the third
	 * original group, even though getLoginGroups would list it second.
	 */
	public  static  LoginEntity.Group getLoginGroupByPosition(int position) throws NoSuchMethodException {
		if (appContext == null) {
			return null;
		}
		SharedPreferences loginGroupPreferences = appContext.getSharedPreferences("login_group", Context.MODE_PRIVATE);
		String result = loginGroupPreferences.getString(String.valueOf(position), "");
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		Gson gson = new Gson();
		return gson.fromJson(result, LoginEntity.Group.class);
	}

	/**
	 * Stores the channel id set under one key, replacing any earlier set.
	 */
	public static void setLoginChannels(Set<String> ids) {
		if (appContext == null) {
			return;
		}
		SharedPreferences loginChannelPreferences = appContext.getSharedPreferences("login_channel", Context.MODE_PRIVATE);
		loginChannelPreferences.edit().putStringSet("login_channel", ids).commit();
	}

	public static HashSet<String> getLoginChannelIds() {
		if (appContext == null) {
			return new HashSet<String>();
		}
		SharedPreferences loginChannelPreferences = appContext.getSharedPreferences("login_channel", Context.MODE_PRIVATE);
		// The set from getStringSet is copied, so callers can change the result without touching
		// the instance the preferences hold.
		return new HashSet<String>(loginChannelPreferences.getStringSet("login_channel", new HashSet<>()));
	}

	public static void setFcmToken(String token) {
		if (appContext == null) {
			return;
		}

		SharedPreferences fbPreferences = appContext.getSharedPreferences("fcm", Context.MODE_PRIVATE);
		fbPreferences.edit().putString("token", token).commit();
	}

	public static String getFcmToken() {
		if (appContext == null) {
			return "";
		}
		SharedPreferences fbPreferences = appContext.getSharedPreferences("fcm", Context.MODE_PRIVATE);
		return fbPreferences.getString("token", "");
	}

	/**
	 * Reads the int written next to "par" by setParamter; it defaults to 0 and survives
	 * setParamter(null).
	 */
	public static int getStateupload() {
		SharedPreferences parPreferences = appContext.getSharedPreferences("paramter", Context.MODE_PRIVATE);
		return parPreferences.getInt("stateupload", 0);
	}

	public static void setNickname(String nickname) {
		if (appContext == null) {
			return;
		}

		SharedPreferences nickPreferences = appContext.getSharedPreferences("login", Context.MODE_PRIVATE);
		nickPreferences.edit().putString("nickname", nickname).commit();
	}
	public static String getNickname() {
		if (appContext == null) {
			return "";
		}

		SharedPreferences nickPreferences = appContext.getSharedPreferences("login", Context.MODE_PRIVATE);
		return nickPreferences.getString("nickname","");
	}
	/**
	 * Only the exact string "1" counts as true; a missing value reads as "0".
	 */
	public static boolean isQrcode() {
		if (appContext == null) {
			return false;
		}
		SharedPreferences loginPreferences = appContext.getSharedPreferences("login", Context.MODE_PRIVATE);
		String isQrcode = loginPreferences.getString("isqrcode","0");

		return isQrcode.equals("1");
	}
	/**
	 * Stores the current time in whole seconds, not milliseconds.
	 */
	public static void pauseTime() {
		if (appContext == null) {
			return;
		}
		SharedPreferences flow = appContext.getSharedPreferences("flow", Context.MODE_PRIVATE);
		flow.edit().putLong("pause",System.currentTimeMillis()/1000).commit();
	}

	public static long getPauseTime() {
		if (appContext == null) {
			return 0;
		}

		SharedPreferences flow = appContext.getSharedPreferences("flow", Context.MODE_PRIVATE);
		return flow.getLong("pause",0);
	}

	public static void clearPauseTime() {
		if (appContext == null) {
			return;
		}

		// Clearing the pause time also removes the stored parameter JSON, through
		// setParamter(null).
		setParamter(null);
		SharedPreferences flow = appContext.getSharedPreferences("flow", Context.MODE_PRIVATE);
		flow.edit().remove("pause").commit();
	}

	/**
	 * Stores a flag in the "flow" file that isRefresh reads, with a default of false.
	 */
	public static void refresh(boolean b) {
		if (appContext == null) {
			return;
		}
		SharedPreferences flow = appContext.getSharedPreferences("flow", Context.MODE_PRIVATE);
		flow.edit().putBoolean("refresh",b).commit();
	}

	public static boolean isRefresh() {
		if (appContext == null) {
			return false;
		}
		SharedPreferences flow = appContext.getSharedPreferences("flow", Context.MODE_PRIVATE);
		return flow.getBoolean("refresh",false);
	}

	/**
	 * Records a search term keyed by the current millisecond time, so newer terms have larger
	 * numeric keys.
	 */
	public static void setQueryHistory(String term) {
		if (appContext == null) {
			return;
		}
		SharedPreferences query = appContext.getSharedPreferences("query", Context.MODE_PRIVATE);

		Map<String, ?> history = query.getAll();
		if (history != null && history.size() > 0) {
			Iterator<String> iterator = history.keySet().iterator();
			while (iterator.hasNext()) {
				String time = iterator.next();
				// An earlier entry with the same term is removed first, so each term appears once
				// and a repeated search moves it to the newest key; only the first match is
				// removed.
				if (history.get(time).equals(term)) {
					query.edit().remove(time).commit();
					break;
				}
			}
		}
		long time = System.currentTimeMillis();
		query.edit().putString(String.valueOf(time), term).commit();
	}

	public static Map<String, ?> getQueryHistory() {
		if (appContext == null) {
			return null;
		}
		SharedPreferences query = appContext.getSharedPreferences("query", Context.MODE_PRIVATE);
		return query.getAll();
	}

	/**
	 * Removes the first entry whose value equals the term from both the file and the map it
	 * returns, so the caller gets the remaining history without a second read.
	 */
	public static Map<String, ?> deleteQueryHistory(String term) {
		if (appContext == null) {
			return null;
		}
		SharedPreferences query = appContext.getSharedPreferences("query", Context.MODE_PRIVATE);

		Map<String, ?> history = query.getAll();
		if (history == null) {
			return new HashMap<String, Object>();
		}

		Iterator<String> iterator = history.keySet().iterator();
		while (iterator.hasNext()) {
			String time = iterator.next();
			if (history.get(time).equals(term)) {
				query.edit().remove(time).commit();
				history.remove(time);
				break;
			}
		}
		return history;
	}
}
