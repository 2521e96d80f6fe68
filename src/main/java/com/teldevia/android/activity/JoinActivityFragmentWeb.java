/*
 * Loads the activity's web page from the static data's act_web_url into a WebView with JavaScript
 * enabled; an empty URL shows a dialog and leaves the WebView unloaded.
 */
package com.teldevia.android.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldevia.android.R;
import com.teldevia.android.api.entity.Act_Data;
import com.teldevia.base.BaseFragment;

public class JoinActivityFragmentWeb extends BaseFragment {

    WebView webView;
    /**
     * Must be set before initView runs, since initView reads act_web_url from it.
     */
    public static Act_Data data;

    @Override
    public void initView(View root) {
        //判斷網址
        String webUrl = data.act_web_url;
        if (TextUtils.isEmpty(webUrl)) {
            new ShowDialog(getActivity(), "此活動連結無效！");
            return;
        }
        webView = root.findViewById(R.id.activity_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps page navigation inside this WebView rather than handing
        // links to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(webUrl);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_joinactivity_type3;
    }

}
