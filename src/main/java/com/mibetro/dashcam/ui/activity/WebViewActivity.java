/*
 * Shows a web page in the base web view screen, reached through the "/dashcam/webview" route with
 * a URL and an initial title. Both values are read from saved state or the intent before the base
 * onCreate runs, and served back through getBaseUrl and getPageTitle. On save they are stored
 * again, using the current URL of the web view that configureWebView captures.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.base.ui.BaseWebViewActivity;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NavigationUtils;

@Route(path = "/dashcam/webview")
public class WebViewActivity extends BaseWebViewActivity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PAGE_INITIAL_TITLE = "page_initial_title";
    public static final String TAG = WebViewActivity.class.getSimpleName();
    @Autowired(name = EXTRA_URL)
    public String url;
    @Autowired(name = EXTRA_PAGE_INITIAL_TITLE)
    public String pageInitialTitle;

    private WebView webView3;

    public static void start(Context context, String url, String pageInitialTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, url);
        bundle.putString(EXTRA_PAGE_INITIAL_TITLE, pageInitialTitle);
        NavigationUtils.navigateInContext("/dashcam/webview", context, bundle);
    }

    @Override
    public String getUserAgentSuffix() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            return " " + info.packageName + "/" + info.versionName + " ()";
        } catch (Exception e) {
            AppLog.logDebug(TAG, "UA --Exception");
        }
        return "";
    }

    @Override
    public String getBaseUrl() {
        // Falls back to the intent extra when url is still empty.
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
        // The fields are set before super.onCreate so they already hold values if the base class
        // reads them during creation.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(EXTRA_URL);
            pageInitialTitle = savedInstanceState.getString(EXTRA_PAGE_INITIAL_TITLE);
        } else {
            url = getIntent().getStringExtra(EXTRA_URL);
            pageInitialTitle = getIntent().getStringExtra(EXTRA_PAGE_INITIAL_TITLE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page the view is showing now, so a recreated activity reopens there rather
        // than at the starting URL.
        outState.putString(EXTRA_URL, webView3.getUrl());
        outState.putString(EXTRA_PAGE_INITIAL_TITLE, pageInitialTitle);
    }

    @Override
    public void configureWebView(WebView mWebView) {
        super.configureWebView(mWebView);
        this.webView3 = mWebView;
    }
}
