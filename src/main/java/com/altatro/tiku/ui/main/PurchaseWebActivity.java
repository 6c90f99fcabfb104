/*
 * Loads the payment URL with the user parameters filled in and resolved against the API host. The
 * activity acts as its own web view delegate, so every navigation passes through
 * shouldOverrideUrlLoading. The caller reads the outcome from the activity result.
 */
package com.altatro.tiku.ui.main;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.altatro.tiku.R;
import com.altatro.tiku.api.ApiConstants;
import com.altatro.tiku.ui.views.ExProgressWebView;
import com.altatro.tiku.util.RequestUtils;

/**
 * The payment page of the signed-in user. The page reports its outcome by opening a link with a
 * "payment_result" parameter; only "paid" gives RESULT_OK.
 */
public class PurchaseWebActivity extends BaseActivity implements ExProgressWebView.WebViewDelegate {

    private ExProgressWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        setTranslucentStatus(true);
        bindToolbarViews();
        setTitleText(getString(R.string.app_name));
        setupBackButton();
        webView = (ExProgressWebView) findViewById(R.id.web_view);
        webView.setWebViewDelegate(this);
        webView.loadUrl(ApiConstants.host(RequestUtils.replaceUserParams(ApiConstants.PAYMENT_URL)));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Links without payment_result load in the same view, and returning true keeps every
        // navigation inside it. For example "...?payment_result=paid" gives RESULT_OK and
        // "...?payment_result=failed" gives RESULT_CANCELED. Leaving with back sets no result
        // here.
        String result = Uri.parse(url).getQueryParameter("payment_result");
        if (result == null) {
            view.loadUrl(url);
        } else {
            setResult("paid".equals(result) ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onScaleChanged(float oldScale, float newScale) {
    }

    @Override
    protected void onDestroy() {
        webView.onDestroy();
        super.onDestroy();
    }
}
