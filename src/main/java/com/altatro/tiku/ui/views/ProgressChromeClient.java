/*
 * Tracks whether a WebView page is loading from its progress callbacks: isLoading is false until
 * the first report, true while progress is under 100, and false once it reaches 100.
 */
package com.altatro.tiku.ui.views;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of ExProgressWebView: keeps whether the page is still loading.
 */
public class ProgressChromeClient extends WebChromeClient {
    private boolean loading;

    public ProgressChromeClient(Activity activity) {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        loading = newProgress < 100;
    }

    public boolean isLoading() {
        return loading;
    }

    public void onDestroy() {
    }
}
