/*
 * Opens a page in the shared web view base screen. The URL and initial title come from the launch
 * intent or, after recreation, from saved state, and a fixed user agent suffix is added.
 */
package com.mibetro.airpurifier.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mibetro.midrive.base.ui.BaseWebViewActivity;

public class WebViewActivity extends BaseWebViewActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PAGE_INITIAL_TITLE = "page_initial_title";

    public static final String TAG = WebViewActivity.class.getSimpleName();

    private String url;
    private String pageInitialTitle;

    private WebView webView;

    @Override
    public void configureWebView(WebView webView) {
        super.configureWebView(webView);
        // Keeps the configured WebView so that onSaveInstanceState can read its current URL.
        this.webView = webView;
    }

    @Override
    public String getBaseUrl() {
        // Re-reads the intent extra only when no URL is set, for example when the saved state held
        // none.
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra(EXTRA_URL);
        }
        return url;
    }

    @Override
    public String getPageTitle() {
        return pageInitialTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields are set before super.onCreate, so any getter called during it already sees
        // them.
        if (null != savedInstanceState) {
            url = savedInstanceState.getString(EXTRA_URL);
            pageInitialTitle = savedInstanceState.getString(EXTRA_PAGE_INITIAL_TITLE);
        }else{
            url = getIntent().getStringExtra(EXTRA_URL);
            pageInitialTitle = getIntent().getStringExtra(EXTRA_PAGE_INITIAL_TITLE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page currently shown rather than the launch URL, so recreation reopens where
        // the user was.
        outState.putString(EXTRA_URL, webView.getUrl());
        outState.putString(EXTRA_PAGE_INITIAL_TITLE, pageInitialTitle);
    }

    @Override
    public String getUserAgentSuffix() {
        return " com.mibetro.airpurifier/1.0.3 ()";
    }

}
