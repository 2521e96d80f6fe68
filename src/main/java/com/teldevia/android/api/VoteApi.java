/*
 * Polls for a vote on the current channel and builds the answer request for the user's choice.
 * setRun(true) registers a TimeUpdatedReceiver, and each time update clears loading and calls
 * getVote while running and a channel is set. getVote validates the response and calls
 * onVoteAvailable only when every field is present and the current time lies strictly between
 * start and end. A response with no vote, or with votestatus "1", puts the channel on hold for 10
 * polls through holdCounts. The shared loading flag makes both getVote and sendAnswer return early
 * while it is set.
 */
package com.teldevia.android.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.teldevia.android.api.bundle.GetVoteBundle;
import com.teldevia.android.api.bundle.VoteAnswerBundle;
import com.teldevia.android.api.entity.GetVoteEntity;
import com.teldevia.android.api.entity.VoteAnswerEntity;
import com.teldevia.android.api.http.Http2;
import com.teldevia.android.tools.Tools;
import com.teldevia.base.KBaseActivity;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.MLogKt;
import com.teldevia.base.receiver.TimeUpdatedReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public abstract class VoteApi {
	final String tag = VoteApi.class.getSimpleName();
	KBaseActivity activity;
	/**
	 * loading is set before a request is built and cleared in every callback and on each time
	 * update.
	 */
	boolean loading, running;

	String channelId;

	String account;

	public abstract void sendError(String msg);

	public abstract void sendOK(int status);

	/**
	 * Counts status-0 replies for the current answer; send and any final outcome reset it to 0.
	 */
	int sendRetries;

	HashMap<String, Integer> holdCounts;//channel id -> remaining hold count

	TimeUpdatedReceiver timeReceiver;

	public VoteApi(KBaseActivity activity) {
		this.activity = activity;
	}

	final void sendAnswer(final VoteAnswerBundle bundle) {
		if(loading)
			return;
		loading = true;
		String url = Api.getHost(activity) + bundle.getUrl();
		MLogKt.log(tag, "vote send: " + url);
		new Http2<VoteAnswerEntity>(activity, url, VoteAnswerEntity.class, tag, bundle.action) {
			@Override
			public void onError(String error, String from) {
				// Failures report the message and also sendOK(0), so callers see them as status 0.
				loading = false;
				sendError(error);
				sendOK(0);
			}

			@Override
			public void get(VoteAnswerEntity entity) {
				loading = false;
				MLogKt.log(tag, "vote send: " + new Gson().toJson(entity), 1);
				if(entity.data == null || entity.data.isEmpty()) {
					onError("發生錯誤", "get");
					return;
				}

				// After a non-empty response, nothing is reported when no activity is running;
				// loading has already been cleared.
				if(!KBaseActivityKt.isRunning())
					return;

				int status = entity.data.get(0).status;
				if(status == 0) {
					// status 0 is retried up to 3 times, 3 seconds apart
					if(sendRetries >= 3) {
						sendRetries = 0;
						sendOK(status);
					}
					else {
						sendRetries++;
						sendOK(-1);
						KBaseActivityKt.getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// Checked again because the activity may stop during the 3-second
								// delay.
								if(!KBaseActivityKt.isRunning())
									return;
								sendAnswer(bundle);
							}
						}, 3000);
					}
				}
				else {
					sendRetries = 0;
					sendOK(status);
				}
			}
		};
	}

	boolean checkAndHold() {//returns true while the current channel is still on hold, counting its hold down by one
		// Trace: a null or empty map yields a new map and false; an empty channelId yields true; a
		// stored count of 2 becomes 1 and then is removed, with both calls returning true, and the
		// next call returns false. So a stored 10 blocks ten polls.
		if(holdCounts == null || holdCounts.isEmpty()) {
			holdCounts = new HashMap<>();
			return false;
		}
		if(TextUtils.isEmpty(channelId))
			return true;
		if(!holdCounts.containsKey(channelId))
			return false;

		int ht = holdCounts.get(channelId) - 1;
		if(ht == 0)
			holdCounts.remove(channelId);
		else
			holdCounts.put(channelId, ht);

		MLogKt.log(tag, "vote hold: " + ht);
		return true;
	}

	public void getVote() {
		if(loading)
			return;

		if(checkAndHold())
			return;
		loading = true;

		final String deviceId = Tools.getDeviceId(activity);

		final GetVoteBundle bundle = new GetVoteBundle(account, deviceId, channelId);
		String url = Api.getHost(activity) + bundle.getUrl();
		MLogKt.log(tag, "vote get: " + url, 3);
		new Http2<GetVoteEntity>(activity, url, GetVoteEntity.class, tag, bundle.action) {
			@Override
			public void onError(String error, String from) {
				loading = false;
				MLogKt.log(tag, "vote error: " + error + " /from:" + from, 4);
			}

			@Override
			public void get(GetVoteEntity entity) {
				loading = false;
				MLogKt.log(tag, "vote get: " + new Gson().toJson(entity), 2);

				if(entity.data == null) {
					onError("data null", "get");
					return;
				}

				if(entity.data.size() == 0) {
					// An empty list means there is no vote, so this channel is held for the next
					// 10 polls.
					holdCounts.put(bundle.channel, 10);
					return;
				}

				GetVoteEntity.Data data = entity.data.get(0);
				if(TextUtils.isEmpty(data.votestatus))
					return;

				// votestatus "1" also holds the channel for 10 polls instead of showing the vote.
				if(data.votestatus.equals("1")) {
					if(holdCounts == null)
						holdCounts = new HashMap<>();
					holdCounts.put(bundle.channel, 10);
					return;
				}

				List<GetVoteEntity.Box> answers = data.votechosebox;
				if(answers == null || answers.isEmpty())
					return;

				// A single null box or empty option drops the whole vote.
				for(GetVoteEntity.Box box : data.votechosebox) {
					if(box == null)
						return;
					if(TextUtils.isEmpty(box.option))
						return;
				}

				if(TextUtils.isEmpty(data.votetitle) || TextUtils.isEmpty(data.votecontent))
					return;

				String tstart = data.votestarttime;
				String tend = data.voteendtime;
				if(TextUtils.isEmpty(tstart) || TextUtils.isEmpty(tend))
					return;

				// Times are parsed in the default time zone. On a parse failure the calendar keeps
				// its previous value: a bad start gives startSecs equal to nowSecs, and a bad end
				// gives endSecs equal to startSecs, so the strict check below fails.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				Calendar cal = Calendar.getInstance();
				long nowSecs = cal.getTimeInMillis() / 1000;
				try {
					cal.setTime(dateFormat.parse(tstart));
				}
				catch(ParseException e) {
					e.printStackTrace();
				}
				long startSecs = cal.getTimeInMillis() / 1000;
				try {
					cal.setTime(dateFormat.parse(tend));
				}
				catch(ParseException e) {
					e.printStackTrace();
				}
				long endSecs = cal.getTimeInMillis() / 1000;
				MLogKt.log(tag, "vote now:" + nowSecs + " /start:" + startSecs + "[" + tstart + "] /end:" + endSecs + "[" + tend + "]");
				if(nowSecs < endSecs && nowSecs > startSecs) {
					onVoteAvailable(entity);
				}
			}
		};
	}

	/**
	 * index must be a valid position in votechosebox; the retry count is reset for each new
	 * answer.
	 */
	public void send(GetVoteEntity entity, int index) {
		sendRetries = 0;
		VoteAnswerBundle bundle = new VoteAnswerBundle();
		bundle.account = account;
		bundle.device = Tools.getDeviceId(activity);
		GetVoteEntity.Data data = entity.data.get(0);
		bundle.voteid = data.voteid;
		bundle.votechose = data.votechosebox.get(index).option;
		sendAnswer(bundle);
	}

	protected abstract void onVoteAvailable(GetVoteEntity entity);

	public void setAccount(String account) {
		this.account = account;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	/**
	 * Registers only one receiver; the listener clears the field when the receiver is unregistered
	 * elsewhere, and setRun(false) unregisters it here.
	 */
	public void setRun(boolean run) {
		this.running = run;
		if(run) {
			if(timeReceiver == null) {
				TimeUpdatedReceiver.OnUnregisterListener unregisterListener = new TimeUpdatedReceiver.OnUnregisterListener() {
					@Override
					public void onUnregister() {
						timeReceiver = null;
					}
				};
				timeReceiver = new TimeUpdatedReceiver(activity) {
					@Override
					protected void onTimeUpdated() {
						// Clearing loading on every tick lets polling resume even if an earlier
						// request never returned.
						loading = false;
						if(!TextUtils.isEmpty(channelId) && running)
							getVote();
					}
				}.register("VoteApi setRim " + run, true, unregisterListener);
			}
		}
		else if(timeReceiver != null) {
			timeReceiver.unregister(true);
			timeReceiver = null;
		}
	}
}
