package com.teldevia.android.launch;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.teldevia.base.MLogKt;

import java.util.List;

/**
 * Splash image ads of the start-up page: the "index" ad images are shown in the given ImageView one
 * after another, each for SHOW_MS once it has loaded (an image that fails to load is skipped), and
 * onFinish is called after the last one. Nothing more happens once the page is finishing.
 */
public abstract class LaunchAd {
    static final long SHOW_MS = 3000L;
    private final String tag = LaunchAd.class.getSimpleName();
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView imageView;
    private List<String> urls;
    private int index = -1;
    private boolean finished;

    public LaunchAd(Activity activity) {
        this.activity = activity;
    }

    protected abstract void onFinish();

    public void start(ImageView imageView, List<String> urls) {
        this.imageView = imageView;
        this.urls = urls;
        index = -1;
        showNext();
    }

    private void showNext() {
        if (finished || activity.isFinishing()) {
            return;
        }
        index++;
        if (imageView == null || urls == null || index >= urls.size()) {
            finished = true;
            onFinish();
            return;
        }
        final String url = urls.get(index);
        if (url == null || url.isEmpty()) {
            showNext();
            return;
        }
        Picasso.get().load(url).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNext();
                    }
                }, SHOW_MS);
            }

            @Override
            public void onError(Exception e) {
                MLogKt.logw(tag, "ad image failed: " + url);
                showNext();
            }
        });
    }
}
