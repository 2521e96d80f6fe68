package com.teldevia.android.v360;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldevia.android.R;
import com.teldevia.base.KBaseActivity;

/**
 * Player screen of a 360 video (extras url, name, id). The videos are YouTube links, played in the
 * YouTube embed page. While the screen is shown, playId holds the video's id, which the state upload
 * reports as the channel being watched.
 */
public class Video360Activity extends KBaseActivity {
    public static String playId;
    private String id;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video360);
        id = getIntent().getStringExtra(VR_Receiver.KEY_ID);
        String name = getIntent().getStringExtra(VR_Receiver.KEY_NAME);
        if (!TextUtils.isEmpty(name)) {
            setTitle(name);
        }
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(VR_Receiver.KEY_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(embedUrl(url));
    }

    /**
     * ".../watch?v=ID&t=30" becomes ".../embed/ID", as the player area does for its web view.
     */
    static String embedUrl(String url) {
        url = url.replace("watch?v=", "embed/");
        if (url.contains("&")) {
            url = url.split("&")[0];
        }
        return url;
    }

    @Override
    protected void onResume() {
        super.onResume();
        playId = id;
    }

    @Override
    protected void onPause() {
        playId = null;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
