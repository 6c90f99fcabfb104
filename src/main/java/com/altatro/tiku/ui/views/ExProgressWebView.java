/*
 * Wraps a WebView and a progress bar inflated from one layout. The bar follows load progress and
 * hides at 100 or when a page finishes. Page-finished, scale and URL-override events go to an
 * optional WebViewDelegate; without one, links load in this same view. A load error replaces the
 * page with a bundled network warning asset. When enabled, the back key steps back through the
 * WebView history before leaving the screen, and applyCacheMode chooses the cache policy from
 * network state.
 */
package com.altatro.tiku.ui.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.altatro.tiku.R;
import com.altatro.tiku.util.FileCacheUtils;

public class ExProgressWebView extends FrameLayout {

    private static final String TAG = ExProgressWebView.class.getSimpleName();

    private ProgressBar progressBar;

    /**
     * Exposed both as a public field and through getWebView.
     */
    public WebView webView;
    private ProgressChromeClient chromeClient;
    /**
     * False by default; until setHandleKeyBackEnable(true) is called, back presses are not
     * intercepted here.
     */
    private boolean handleKeyBack;

    /**
     * Optional; every callback checks it for null before use.
     */
    public WebViewDelegate delegate;

    public interface WebViewDelegate
    {

        void onScaleChanged(float oldScale,float newScale);

        void onPageFinished(WebView view, String url);

        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    public ExProgressWebView(Context context) {
        this(context, null);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public ExProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_exprogressweb, this, true);

        progressBar = (ProgressBar) findViewById(R.id.ex_web_progress_bar);
        progressBar.setProgress(2);

        webView = (WebView) findViewById(R.id.ex_webview);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条风格
        webView.getSettings().setSupportZoom(false);// 设置是否支持变焦
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setDrawingCacheEnabled(true);

        // The view's context must be an Activity, because it is cast for the chrome client.
        chromeClient = new ProgressChromeClient((Activity)getContext()){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides only at exactly 100 and is shown again for any lower value, so a
                // new load brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    progressBar.setVisibility(VISIBLE);
                }
            }
        };
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(GONE);
                if(delegate!=null)
                    delegate.onPageFinished(view,url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                try {
                    // Stops and clears the failed page and the cache before loading the warning
                    // asset; any exception here is only printed.
                    view.stopLoading();
                    view.clearView();
                    view.clearCache(true);
                    webView.loadUrl("file:///android_asset/network_warning.htm");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                if(delegate!=null)
                    delegate.onScaleChanged(oldScale,newScale);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With a delegate, its answer decides. Without one, the URL is loaded in this
                // view, and returning true keeps the system from handling it.
                if(delegate!=null)
                    return delegate.shouldOverrideUrlLoading(view,url);
                else
                    view.loadUrl(url);
                return true;
            }
        });
    }

    public boolean isLoading() {
        return chromeClient.isLoading();
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void prepare(Context context) {

    }

    private static final int FLAG_NONE= 0;

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // When disabled, this returns false at once without calling super.
        if(!handleKeyBack)return false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                // The first down press without repeats is claimed and tracked. The matching
                // tracked, uncancelled release goes back in history if possible; otherwise, false
                // lets the activity handle it.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == FLAG_NONE) {
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event)) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void onDestroy() {
        // Only forwards to the chrome client's own cleanup.
        chromeClient.onDestroy();
    }

    public void applyCacheMode(Context context, boolean force, int cacheMode) {
        // With force set, the mode follows connectivity: no cache when online, cache only when
        // offline. Otherwise the given WebSettings cache mode is applied as is.
        if (force) {
            if (FileCacheUtils.isNetworkAvailable(context)) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        } else {
            webView.getSettings().setCacheMode(cacheMode);
        }
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setHandleKeyBackEnable(boolean enable) {
        this.handleKeyBack = enable;
    }

    public void setWebViewDelegate(WebViewDelegate delegate){
        this.delegate = delegate;
    }
}
