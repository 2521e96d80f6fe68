/*
 * Logs a user in against the API and turns the returned channel groups into the saved login group
 * and channel lists, leaving subclasses to react through onLoginResult, onLoginFailed and
 * onLoginFinished. toLogin builds the request bundle, then loads the local group list and the
 * adult channel list from ChannelDB one after the other, and only then sends the login request. A
 * response with a real account goes straight to handleLoginGroups; otherwise the saved login is
 * cleared and in-app billing is started, and its connection callback calls handleLoginGroups with
 * the in-app flag. The static loginInProgress flag blocks a second login until a result or failure
 * path clears it.
 */
package com.teldevia.android.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drateza.obj.entity.ChannelEntity;
import com.teldevia.Cons;
import com.teldevia.android.R;
import com.teldevia.android.api.bundle.LoginBundle;
import com.teldevia.android.api.entity.LoginEntity;
import com.teldevia.android.api.entity.LoginEntity.Channel;
import com.teldevia.android.api.entity.LoginEntity.Data;
import com.teldevia.android.api.entity.LoginEntity.Group;
import com.teldevia.android.api.http.Http2;
import com.teldevia.android.billing.InAppBilling;
import com.teldevia.android.billing.OwnedItem;
import com.teldevia.android.db.channel_db.ChannelDB;
import com.teldevia.android.tools.SPman;
import com.teldevia.android.tools.Tools;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 向api登入, 並且處理登入後的channel list取得並做處理, 由子類別實作如何處理回傳
 */
public abstract class LoginApi implements InAppBilling.ServiceConnectListener {

	/**
	 * Set by handleLoginGroups to true when any final login group holds a channel whose id is in
	 * the adult channel list; being static, it can be read anywhere after a login.
	 */
	public static boolean hasAdult;
	final String tag = LoginApi.class.getSimpleName();

	protected LoginBundle bundle;

	LoginEntity loginEntity;

	InAppBilling billing;

	ChannelDB channelDb;

	Context context;

	/**
	 * True only when the login groups include both a mobile TV subscription and a group containing
	 * "FB註冊"; filterGroups reads it to drop the FB groups in non-debuggable builds.
	 */
	boolean fbLoginOnly;

	/**
	 * Created on the constructing thread; posts the delayed onLoginFinished call on the FB
	 * account-error path.
	 */
	Handler handler = new Handler();

	/**
	 * Every group from ChannelDB; toLogin fills it before the request is sent, so
	 * handleLoginGroups can scan it.
	 */
	List<ChannelEntity.Group> groupList;
	List<ChannelEntity.Channel> adultChannels;
	/**
	 * Static, so it is shared by every instance and only one login can run app-wide.
	 */
	static boolean loginInProgress;

	public LoginApi(Context c) {
		this.context = c;
	}

	/**
	 * Mutates and returns localGroups. With the hami test flag it copies each database group whose
	 * lowercased name contains "hami"; otherwise, with the develop flag in a debuggable build, it
	 * copies each database group whose name is not already present; otherwise the list is returned
	 * unchanged.
	 */
	private List<Group> addTestGroups(List<ChannelEntity.Group> gList, List<Group> localGroups) {
		if (SettingsKt.getADD_HAMI_ONLY_FOR_TEST()) {
			for (ChannelEntity.Group cGroup : gList) {
				if (cGroup.name.toLowerCase().contains("hami")) {
					Group group = new Group();
					group.name = cGroup.name;
					group.id = cGroup.id;
					group.playseq = cGroup.playseq;
					group.channels = new ArrayList<>();

					for (int j = 0; j < cGroup.channels.size(); j++) {
						ChannelEntity.Channel db_channel = cGroup.channels.get(j);
						Channel channel = new Channel();
						channel.chid = db_channel.id;
						channel.name = db_channel.name;
						group.channels.add(channel);
					}

					localGroups.add(group);
				}

			}

			return localGroups;
		} else if (SettingsKt.getADD_ALL_CHANNEL_FOR_DEVELOP()) {

			// In release builds the develop flag has no effect.
			if (!Cons.isDebuggable) {
				return localGroups;
			}

			// 找出api沒有傳來的group, 並加入
			List<String> currentNames = new ArrayList<>();
			for (Group g : localGroups) {
				currentNames.add(g.name);
			}

			for (ChannelEntity.Group cGroup : gList) {
				if (currentNames.contains(cGroup.name)) {
					continue;
				}

				Group group = new Group();
				group.name = cGroup.name;
				group.id = cGroup.id;
				group.playseq = cGroup.playseq;
				group.channels = new ArrayList<>();

				for (int j = 0; j < cGroup.channels.size(); j++) {
					ChannelEntity.Channel db_channel = cGroup.channels.get(j);
					Channel channel = new Channel();
					channel.chid = db_channel.id;
					channel.name = db_channel.name;
					group.channels.add(channel);
				}

				localGroups.add(group);

			}

			return localGroups;
		} else {
			return localGroups;
		}
	}


	/**
	 * Copies a database group to the front of the list, ordering its channels by num through a
	 * TreeMap. The keys are strings, so "10" sorts before "9", and channels sharing a num keep
	 * only the last one. A null or empty group leaves the list unchanged, which lets callers pass
	 * adultGroup even when none was found.
	 */
	private List<Group> insertSortedGroup(ChannelEntity.Group customGroup, List<Group> localGroups){
		if (customGroup == null || customGroup.channels == null ||
				customGroup.channels.size() == 0) {return  localGroups;}

		MLogKt.log(tag,"加入群組到登入頻道群組: " + customGroup.name, 2);

		Group remoteGroup = new Group();
		remoteGroup.id = customGroup.id;
		remoteGroup.name = customGroup.name;
		remoteGroup.playseq = customGroup.playseq;
		remoteGroup.channels = new ArrayList<>();
		TreeMap<String, ChannelEntity.Channel> tempChannels = new TreeMap<>();
		for (ChannelEntity.Channel chnanel : customGroup.channels) {
			tempChannels.put(chnanel.num, chnanel);
		}
		for (ChannelEntity.Channel customChannel : tempChannels.values()) {
			Channel channel = new Channel();
			channel.chid = customChannel.id;
			channel.name = customChannel.name;
			remoteGroup.channels.add(channel);
		}
		// Index 0 means a later insert lands ahead of an earlier one, e.g. hami then mobile gives
		// [mobile, hami, ...]; sortGroups still reorders afterwards, and unlisted groups keep this
		// relative order there.
		localGroups.add(0, remoteGroup);
		return localGroups;
	}

	/**
	 * 加入廣播群組
	 */
	private List<Group> addBroadcastGroups(List<ChannelEntity.Group> gList, List<Group> localGroups) {
		// Login groups with "廣播" were already removed by filterGroups, so broadcast groups come
		// only from the database list.
		for (ChannelEntity.Group cGroup : gList) {
			if (!cGroup.name.contains("廣播")) {
				continue;
			}
			MLogKt.log(tag, "add group: 廣播");
			Group r_group = new Group();
			r_group.name = cGroup.name;
			r_group.id = cGroup.id;
			r_group.playseq = cGroup.playseq;
			r_group.channels = new ArrayList<>();
			for (int j = 0; j < cGroup.channels.size(); j++) {
				Channel channel = new Channel();
				channel.chid = cGroup.channels.get(j).id;
				channel.name = cGroup.channels.get(j).name;
				r_group.channels.add(channel);
			}
			localGroups.add(r_group);
		}

		return localGroups;
	}


	/**
	 * Second loading step; the request is sent only from this callback, so adultChannels is set
	 * before handleLoginGroups reads it.
	 */
	private void loadAdultChannels() {
		channelDb.getAdultChannelList(context, new ChannelDB.GetChannelsListener() {
			@Override
			public void done(List<ChannelEntity.Channel> list) {
				adultChannels = list;
				requestLogin("getGroupList");
			}
		}, "adultList");
	}

	private void logLogin(String str) {
        MLogKt.log(tag, "login: " + str);
	}

	private void requestLogin(String from) {

        logLogin("api login account=" + bundle.account + " /fbid=" + bundle.fb_id + " /from:" + from);

		String url = Api.getHost(context) + bundle.getUrl();
        logLogin("request: " + url);
		(new Http2<LoginEntity>(context, url, LoginEntity.class, tag, bundle.action) {
			@Override
			public void onError(String msg, String from) {
                MLogKt.log(tag, "onError: " + msg + " /from:" + from, 3);
				// An empty message becomes the default text, so it also ends with
				// onLoginFailed(true) below.
				if (TextUtils.isEmpty(msg)) {
					msg = "連接系統錯誤";
				}

				// An account error for an FB-only login, with no account name, is not treated as a
				// failure: the saved login is kept and onLoginFinished runs after 300 ms.
				if (msg.equals("帳號錯誤") && TextUtils.isEmpty(bundle.account) && !TextUtils.isEmpty(bundle.fb_id)) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loginInProgress = false;
                            MLogKt.log(tag, "帳號錯誤<---", 3);
							onLoginFinished();
						}
					}, 300);
					return;
				}

				// A closed account gets a non-cancelable dialog; the login is cleared and the
				// failure reported only after the user taps, and loginInProgress stays true until
				// then.
				if (msg.equals("帳號已被關閉")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setCancelable(false);

					builder.setMessage(msg);
					builder.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							SPman.clearLogin();
							loginInProgress = false;
							onLoginFailed(false);
						}
					});
					builder.show();


					return;
				}

				// Any message containing "null" clears the flag and, if an activity is running,
				// shows a dialog that exits the process; no subclass callback is made.
				if (msg.contains("null")) {
					loginInProgress = false;
					if (KBaseActivityKt.isRunning()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage("登入逾時, 將關閉app");
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								System.exit(0);
							}
						});
						builder.show();
					}

					return;
				}

				// All other errors clear the saved login, show a toast and report a failure whose
				// isNetError is true only for the default connection message.
				SPman.clearLogin();
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

				loginInProgress = false;
				onLoginFailed(msg.equals("連接系統錯誤"));
			}

			@Override
			public void get(LoginEntity loginEntity) {
				if (loginEntity != null) {
                    logLogin("get login: " + new Gson().toJson(loginEntity));
					// A server-side error message is routed through the same onError handling.
					if (!TextUtils.isEmpty(loginEntity.errorMessage)) {
						onError(loginEntity.errorMessage, "get has errorMessage");
						return;
					}

					// Only the first data entry is used, so it must exist and carry a group list.
					if (loginEntity.data == null || loginEntity.data.size() == 0 || loginEntity.data.get(0).groups == null) {
						onError("登入發生錯誤，沒有取得資料", tag);
						return;
					}
					// Kept in the field because handleLoginGroups may run later, from the billing
					// callback.
					LoginApi.this.loginEntity = loginEntity;
					Data data = loginEntity.data.get(0);
					String getAccount = data.account;
					String getPassword = data.password;
                    logLogin("getAccount: " + getAccount);
					// A non-empty account other than the default one is saved with its coins and
					// nickname; an empty or default account is treated as a guest and checked for
					// in-app purchases.
					if (!TextUtils.isEmpty(getAccount)
							&& !getAccount.equals(context.getString(R.string.default_account))) {
						int account_gold_coin = data.gold_coin;
						int account_point_coin = data.point_coin;
                        MLogKt.log(tag, "nickname: " + data.nickname, 2);
                        SPman.setLogin(getAccount, getPassword, account_gold_coin, account_point_coin, data.nickname, data.isqrcode);

						handleLoginGroups(false);
					} else {
						SPman.clearLogin();
						// Requires the context to be an Activity; billing then calls
						// onBillingServiceConnected, which continues with handleLoginGroups.
						billing = new InAppBilling().initAppBilling((Activity) context, LoginApi.this);
					}
				} else {
					logLogin("response null.");
					onError("登入發生錯誤，沒有取得資料", tag);
				}
			}
		}).exec();
	}

	/**
	 * hasMobileSub comes from the billing check, or is false for a real account. The groups are
	 * filtered, augmented with hami, mobile, trial, test and broadcast groups from the database,
	 * checked for adult channels, sorted, then saved before onLoginResult is called.
	 */
	private void handleLoginGroups(boolean hasMobileSub) {
		channelDb = new ChannelDB();
        List<Group> lGroups = loginEntity.data.get(0).groups;

		boolean hasMobile = hasMobileSub;
		boolean hasFB = false;
		fbLoginOnly = false;
		for (int i = 0; i < lGroups.size(); i++) {
			Group group = lGroups.get(i);
			if (group.name.equals("手機電視")) {
				hasMobile = true;
			}
			if (group.name.contains("FB註冊")) {
				hasFB = true;
			}
		}
		// Example: login groups ["手機電視", "FB註冊X"] set fbLoginOnly, so a release build drops
		// "FB註冊X".
		if (hasMobile && hasFB) {
			fbLoginOnly = true;
		}
		// Must run after fbLoginOnly is computed, since filterGroups reads it.
		lGroups = filterGroups(lGroups);
		boolean hasHami = SPman.isHami();
		ChannelEntity.Group hamiGroup = null;
		ChannelEntity.Group adultGroup = null;
		ChannelEntity.Group mobiletvGroup = null;
        for (ChannelEntity.Group group : groupList) {
			// When several database groups match, the last one wins.
			if (group.name.toLowerCase().contains("hami") && hasHami) {
				hamiGroup = group;
			}
			if (group.name.contains("體驗")) {
				adultGroup = group;
			}
			if (group.name.contains("手機") && hasMobileSub) {
				mobiletvGroup = group;
			}
		}
		if (hamiGroup != null) {
			insertSortedGroup(hamiGroup, lGroups);
		}

		if (hasMobileSub && mobiletvGroup != null) {
			insertSortedGroup(mobiletvGroup, lGroups);
		}

			// Reset first so the value from an earlier login does not carry over.
			hasAdult = false;
			// 檢查是否為成人
			HashSet<String> chIds = new HashSet<>();
			for (ChannelEntity.Channel ch : adultChannels) {
				chIds.add(ch.id);
			}
			boolean include_fb = false;
			boolean include_one2 = false;
			for (Group remoteGroup : lGroups) {
				if (remoteGroup.name.toLowerCase().contains("fb")) {
					include_fb = true;
				}
				// A "手機電視" login group also counts as a mobile subscription, which keeps the trial
				// group out below.
				if (remoteGroup.name.equals("手機電視")) {
					hasMobileSub = true;
				}
				if (remoteGroup.name.toLowerCase().contains("hami")) {
					include_one2 = true;
				}

                MLogKt.log(tag, "login group: " + remoteGroup.name + " (" + remoteGroup.channels.size() + ")", 2);

				// Stops at the first adult channel; once hasAdult is true, each later group's loop
				// breaks at once.
				for (Channel channel : remoteGroup.channels) {
					if (hasAdult) {
						break;
					}
					if (chIds.contains(channel.chid)) {
						hasAdult = true;
						break;
					}
				}
			}

		// 沒有FB/hami/手機電視群組時, 加入體驗群組
		if (!include_fb && !include_one2 && !hasMobileSub) {
			insertSortedGroup(adultGroup, lGroups);
		}

		// Test and broadcast groups are appended after the adult check, so their channels never
		// set hasAdult.
		lGroups = addTestGroups(groupList, lGroups);
		lGroups = addBroadcastGroups(groupList, lGroups);

		lGroups = sortGroups(lGroups);

		SPman.setLoginGroups(lGroups);
		// The set keeps each channel id once even when it appears in several groups.
		HashSet<String> cIds = new HashSet<>();
		for (Group group : lGroups) {
			for (Channel ch : group.channels) {
				if (!cIds.contains(ch.chid)) {
					cIds.add(ch.chid);
				}
			}
		}
		SPman.setLoginChannels(cIds);
		// Cleared before the callback so the subclass can start another login from onLoginResult.
		loginInProgress = false;
		onLoginResult(loginEntity, hasAdult);
	}

	/**
	 * 過濾掉不需要的頻道群組: 哈米TV, 體驗, 廣播
	 */
	private List<Group> filterGroups(List<Group> lGroups) {
		// Returns a new list without hami, trial and broadcast groups, since handleLoginGroups
		// re-adds those from the database list in chosen positions.
		List<Group> l = new ArrayList<>();
		for (Group group : lGroups) {
			if (group.name.toLowerCase().contains("hami")) {
				continue;
			}
			if (group.name.contains("體驗")) {
				continue;
			}
			if (group.name.contains("廣播")) {
				continue;
			}
			if (Cons.isDebuggable) {
				l.add(group);
			} else {
				if (fbLoginOnly && group.name.contains("FB註冊")) {
					continue;
				}
				l.add(group);
			}
		}
		return l;
	}


	/**
	 * 依設定的順序排列
	 */
	private List<Group> sortGroups(List<Group> lGroups) {
		// Groups named in sort_login_group are keyed by their index there, others by 100, 101, ...
		// in current order, and the TreeMap returns them by key. Example: order ["A","B"], groups
		// [X,B,A] give keys 100,1,0 and the result [A,B,X].
		List<String> order = Arrays.asList(context.getResources().getStringArray(R.array.sort_login_group));
		Map<String, Group> gMap = new HashMap<>();
		for (Group group : lGroups) {
			gMap.put(group.name, group);
		}
		Map<Integer, Group> customOrder = new TreeMap<>();
		int num = 100;
		for (Group group : lGroups) {
			if (order.contains(group.name)) {
				customOrder.put(order.indexOf(group.name), group);
				continue;
			}
			customOrder.put(num++, group);
		}

		return new ArrayList<>(customOrder.values());
	}


	@Override
	public void onBillingServiceConnected(List<OwnedItem> items, boolean hasInApp) {
		handleLoginGroups(Cons.isDebuggable && SettingsKt.getTEST_FOR_HAS_BILLING_IN_APP() ?
				true : hasInApp);
	}

	/**
	 * 登入連線流程
	 * 1.取得資料庫的群組列表
	 * 2.取得成人頻道列表
	 * 3.向api登入
	 * 4.執行計算過濾群組
	 * 5.回傳
	 */
	public void toLogin(String account, String password, String fb_id, String from) {
		// A call made while another login runs is dropped silently, with no callback.
		if (loginInProgress) {return;}
		loginInProgress = true;
        logLogin("api login account=" + account + " /fbid=" + fb_id + " /from:" + from);
		bundle = new LoginBundle();
		bundle.account = account;
		bundle.password = password;
		bundle.GCMtoken = SPman.getFcmToken();
		bundle.fb_id = fb_id;
		bundle.device = Tools.getDeviceId(context);
		// An all-digit password is sent Base64-encoded, e.g. "1234" becomes "MTIzNA=="; any other
		// password is sent as given.
		if (!TextUtils.isEmpty(bundle.password) && bundle.password.matches("[0-9]*")) {
			bundle.password = Base64.encodeToString(bundle.password.getBytes(), Base64.NO_WRAP);
		}
        // 讀取資料後再取得成人群組
		if (channelDb == null) {
			channelDb = new ChannelDB();
		}
		// First loading step; the group list must be loaded before the adult channels and the
		// request.
		channelDb.getGroupList(context, new ChannelDB.GetDataListener() {
			@Override
			public void done(List<ChannelEntity.Group> list) {
				groupList = list;
				// 取得成人頻道列表
				loadAdultChannels();
			}
		}, tag);
	}


	/**
	 * 回應登入結果
	 */
	protected abstract void onLoginResult(LoginEntity loginEntity, boolean hasAdult);

	/**
	 * Default does nothing; it is called only on the FB account-error path.
	 */
	protected void onLoginFinished() {

	}

	/**
	 * 登入失敗
	 */
	protected abstract void onLoginFailed(boolean isNetError);
}
