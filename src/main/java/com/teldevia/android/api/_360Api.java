/*
 * Loads the 360 video data once and caches it in KConsKt. Later calls that find non-empty cached
 * data call onDataReady at once without a request. While loading, the activity shows progress and
 * repeat calls return early. On success the video list is filtered by seq, stored in the cache,
 * and onDataReady is called. Errors hide the progress and show a toast.
 */
package com.teldevia.android.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.teldevia.android.KConsKt;
import com.teldevia.android.api.bundle._360Bundle;
import com.teldevia.android.api.entity._360Entity;
import com.teldevia.android.api.http.Http2;
import com.teldevia.base.KBaseActivity;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.MLogKt;

import java.util.ArrayList;
import java.util.List;

public abstract class _360Api {
	protected KBaseActivity activity;
	boolean loading;

	public _360Api(KBaseActivity activity) {
		this.activity = activity;
	}

	protected abstract void onDataReady();

	public void get() {
		// The cache check comes before the loading check, so cached data is returned even while a
		// request is pending.
		_360Entity entity = KConsKt.get_360Entity();
		if(entity != null && entity.data != null && !entity.data.isEmpty()) {
			onDataReady();
			return;
		}

		if(loading)
			return;
		loading = true;

		activity.showProgress(true);

		final _360Bundle bundle = new _360Bundle();
		String url = Api.getHost(activity) + bundle.getUrl();
		MLogKt.logv("_360Api", "get 360 YT: " + url);
		new Http2<_360Entity>(activity, url, _360Entity.class, _360Api.class.getSimpleName(), bundle.action) {
			@Override
			public void onError(String error, String from) {
				activity.showProgress(false);
				loading = false;
				KBaseActivityKt.toast(activity, error);
			}

			@Override
			public void get(_360Entity entity) {
				activity.showProgress(false);
				loading = false;
				// A bad response goes through onError, which hides the progress again and shows a
				// toast.
				if(entity == null || entity.data == null || entity.data.size() == 0) {
					onError("取得資料發生錯誤", "get");
					return;
				}
				_360Entity.Data data = entity.data.get(0);
				if(data.videos == null)
					data.videos = new ArrayList<>();

				// keep only videos with a numeric seq of at most 100
				List<_360Entity.Video> videos = new ArrayList<>();
				Gson gson = new Gson();
				for(_360Entity.Video video : data.videos) {
					MLogKt.logv("_360Api", "_360Entity YT: " + gson.toJson(video));
					if(TextUtils.isEmpty(video.seq))
						continue;
					// Example: "100" is kept, "101" is logged and skipped, "abc" is dropped
					// silently, and "-5" is kept.
					try {
						int seq = Integer.parseInt(video.seq);
						if(seq <= 100)
							videos.add(video);
						else
							MLogKt.loge("_360Api", "略過 _360 YT: " + gson.toJson(video));
					}
					catch(NumberFormatException ignore) {
					}
				}
				// Replaces the list on the response entity before caching, so the cache holds only
				// the filtered videos.
				entity.data.get(0).videos = videos;

				KConsKt.set_360Entity(entity);
				onDataReady();
			}
		}.exec();
	}

}
