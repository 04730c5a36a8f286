/*
 * Web page screen whose URL and initial title come from intent extras or, after recreation, from
 * saved state. It saves the WebView's current URL, so a restored screen reopens the last page
 * shown.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mibetro.midrive.base.ui.BaseWebViewActivity;

public class WebViewActivity extends BaseWebViewActivity {

    public static final String TAG = WebViewActivity.class.getSimpleName();

    public static final String EXTRA_URL = "url";

    public static final String EXTRA_PAGE_INITIAL_TITLE = "page_initial_title";

    private String url;
    private String initialTitle;
    private WebView webView;

    @Override
    public void configureWebView(WebView webView) {
        super.configureWebView(webView);
        this.webView = webView;
    }

    @Override
    public String getBaseUrl() {
        // Falls back to the intent extra when url is null or empty, e.g. when saved state held no
        // URL.
        if (TextUtils.isEmpty(url)) {
            url = (getIntent().getStringExtra(EXTRA_URL));
        }
        return url;
    }

    @Override
    public String getPageTitle() {
        return initialTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields are set before super.onCreate so they are ready if getBaseUrl or getPageTitle
        // is called there.
        if (null != savedInstanceState) {
            url = savedInstanceState.getString(EXTRA_URL);
            initialTitle = savedInstanceState.getString(EXTRA_PAGE_INITIAL_TITLE);
        } else {
            url = getIntent().getStringExtra(EXTRA_URL);
            initialTitle = getIntent().getStringExtra(EXTRA_PAGE_INITIAL_TITLE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page currently shown, not the starting URL, so navigation inside the WebView
        // survives recreation.
        outState.putString(EXTRA_URL, webView.getUrl());
        outState.putString(EXTRA_PAGE_INITIAL_TITLE, initialTitle);
    }

    @Override
    public String getUserAgentSuffix() {
        return " com.mibetro.tirepressure/1.0.4 ()";
    }
}
