/*
 * Takes a URL and a title as intent extras and loads the URL once in onCreate. Back-key handling
 * is passed on to the web view. onDestroy tears the web view down before the activity itself.
 */
package com.altatro.tiku.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.altatro.tiku.R;
import com.altatro.tiku.ui.views.ExProgressWebView;

/**
 * Shows one web page in an ExProgressWebView under the given title.
 */
public class CommonWebViewActivity extends BaseActivity {

    private ExProgressWebView webView;

    /**
     * No new-task flag is added, so the context passed in should be an activity.
     */
    public static void start(String url, Context context, String title) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        setTranslucentStatus(true);
        bindToolbarViews();
        setTitleText(getIntent().getStringExtra("title"));
        setupBackButton();
        webView = (ExProgressWebView) findViewById(R.id.web_view);
        webView.setHandleKeyBackEnable(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        // The web view is torn down before super.onDestroy, while the activity is still valid.
        webView.onDestroy();
        super.onDestroy();
    }
}
