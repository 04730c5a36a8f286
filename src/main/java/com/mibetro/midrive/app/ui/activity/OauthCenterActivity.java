/*
 * Runs an OAuth authorization, sends the code it gets in a bind request, and then shows a web page
 * from the app configs. onCreate loads the configs and calls startAuthorize, which shows a loading
 * dialog the user cannot cancel and sends a bind-query request whose callback holds this activity.
 * OAuthTask gets the OAuth code off the main thread and passes it to an OauthBindRequest. Any work
 * that touches views is posted as an MSG_ code and done in handleMessage. MSG_AUTH_DONE closes the
 * dialog, cancels the auth task and builds the web view, whose JsBridge posts back, title and
 * Wi-Fi requests in the same way.
 */
package com.mibetro.midrive.app.ui.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.api.oauth.OauthBindQueryRequest;
import com.mibetro.midrive.app.api.oauth.OauthBindRequest;
import com.mibetro.midrive.app.api.oauth.OauthUnbindRequest;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AccountService;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.base.config.AppConstants;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.ActivityTracker;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class OauthCenterActivity extends BaseActivity {

    private static final String APP_ID = "0000000000000000000";
    private static final String REDIRECT_URL = "https://www.vendor.example";

    /**
     * Message codes that handleMessage switches on; they let code running on other threads, such
     * as JsBridge, ask for UI work.
     */
    private static final int MSG_AUTH_DONE = 0;
    private static final int MSG_SET_TITLE = 1;
    private static final int MSG_GO_BACK = 2;
    private static final int MSG_JUMP_WIFI = 3;
    private static final int MSG_HIDE_PROGRESS = 4;

    static final String TAG = "OauthCenterActivity";
    private LoadingDialog loadingDialog;
    ProgressBar progressBar;
    private WebView webView;
    boolean loading;

    // app 全局配置
    AppConfigs appConfigs;

    /**
     * Kept so that MSG_AUTH_DONE can cancel an OAuthTask that is still running; null when no task
     * was started or once it has been cancelled.
     */
    private AsyncTask authTask;

    private void startAuthorize() {
        // Drops a pending MSG_AUTH_DONE so that a stale one cannot close the new dialog and build
        // the web view before this query finishes.
        handler.removeMessages(MSG_AUTH_DONE);

        loadingDialog = new LoadingDialog(this);
        // The dialog is not cancelable, so the user cannot dismiss it while the query runs; in
        // this class only MSG_AUTH_DONE dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        new OauthBindQueryRequest(this, new OauthQueryBindCallback(this)).request(1);
    }

    private void setupWebView() {
        findViewById(R.id.root_container).setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.web_view);
        findViewById(R.id.unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unbindAccount();
            }
        });
        webView.setWebChromeClient(new OauthWebChromeClient(this));
        webView.setWebViewClient(new OauthWebViewClient(this));
        final WebSettings settings = webView.getSettings();
        // When offline, the page uses cached copies, even expired ones, instead of failing to
        // load.
        if (ActivityTracker.isNetworkAvailable())
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        else
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        String userAgent = settings.getUserAgentString();
        // The page sees the app name and version at the end of the user agent; if the default user
        // agent is empty, the suffix alone is used.
        settings.setUserAgentString(TextUtils.isEmpty(userAgent) ? userAgentSuffix() : (userAgent + userAgentSuffix()));
        // Page scripts can reach JsBridge as the global MiDriveAppJs; only methods marked
        // @JavascriptInterface can be called.
        webView.addJavascriptInterface(new JsBridge(), "MiDriveAppJs");
        webView.requestFocus();
        progressBar.setVisibility(View.VISIBLE);
        // Loads the page URL from the app configs with the current locale added as a query
        // parameter.
        webView.loadUrl(appendLocale(appConfigs.appParamList.h5mijiaconnectsupport));
    }

    /**
     * Page scripts call these methods, and the WebView runs them on its own background thread
     * rather than the UI thread, so each one only posts a message and leaves the view work to
     * handleMessage.
     */
    public class JsBridge {

        @JavascriptInterface
        public void goBack() {
            handler.sendEmptyMessage(MSG_GO_BACK);
        }

        @JavascriptInterface
        public void jumpWifiSetting() {
            handler.sendEmptyMessage(MSG_JUMP_WIFI);
        }

        @JavascriptInterface
        public void setTitleJS(String title) {
            // The title travels as msg.obj, which the MSG_SET_TITLE case casts back to a String.
            handler.sendMessage(handler.obtainMessage(MSG_SET_TITLE, 0, 0, title));
        }

    }

    final void unbindAccount() {
        showLoading();
        new OauthUnbindRequest(this, new OauthUnbindCallback(this)).request(1);
    }


    /**
     * Starts the OAuth flow in the background; the new task replaces any earlier one in authTask.
     */
    final void startOAuthTask() {
        authTask = new OAuthTask(this).execute();
    }

    private String appendLocale(String url) {
        StringBuilder b = new StringBuilder();
        b.append(url);
        // Uses '&' when the URL already has a query and '?' otherwise; the check looks for a '?'
        // anywhere in the string.
        if (b.toString().contains("?")) {
            b.append("&locale=");
        } else {
            b.append("?locale=");
        }
        // For language en and country US with no script, the parameter becomes locale=en_US; a
        // script such as Hans goes before the country (en_Hans_US), and only on API 21 and up,
        // where Locale.getScript exists.
        Locale l = getResources().getConfiguration().locale;
        b.append(l.getLanguage());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(l.getScript())) {
            b.append("_").append(l.getScript());
        }
        if (!TextUtils.isEmpty(l.getCountry())) {
            b.append("_").append(l.getCountry());
        }
        return b.toString();
    }

    @Override
    public void onBackPressed() {
        // Back first walks back through the web view's history and leaves the activity only when
        // there is no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauth_center);
        setTitle(R.string.usercenter_oauth_center);
        setTitleRightText(getString(R.string.helper), new OauthHelpClickListener(this));

        // The configs must be loaded before startAuthorize, because setupWebView later reads the
        // page URL from them.
        appConfigs = AccountService.getInstance((Context) this).getAppConfigs();
        startAuthorize();
    }

    public String userAgentSuffix() {
        // The leading space separates the suffix from the default user agent it is appended to.
        return " " + AppConstants.APP_NAME + "/1.10.0 (all_vendor)";
    }


    /**
     * Static, and it holds the activity only weakly, so a running task does not keep a closed
     * activity in memory.
     */
    static class OAuthTask extends AsyncTask<Void, Integer, XiaomiOAuthResults> {

        private WeakReference<OauthCenterActivity> activityRef;

        private OAuthTask(OauthCenterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected XiaomiOAuthResults doInBackground(Void... voids) {
            OauthCenterActivity activity = activityRef.get();
            XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                    .setAppId(Long.parseLong(APP_ID))
                    .setRedirectUrl(REDIRECT_URL)
                    .setScope(new int[]{6000})
                    .startGetOAuthCode(activity);
            try {
                // Waits on this background thread for the user to finish authorizing; any of the
                // three caught failures, cancellation included, falls through to a null result.
                XiaomiOAuthResults result = future.getResult();
                return result;
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XMAuthericationException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(XiaomiOAuthResults xiaomiOAuthResults) {
            super.onPostExecute(xiaomiOAuthResults);
            OauthCenterActivity activity = activityRef.get();
            // Does nothing if the activity has been collected or is finishing.
            if (activity != null && !activity.isFinishing()) {
                // A null result from doInBackground or a result with an error shows a toast and
                // closes the screen; otherwise the code is sent in a bind request whose callback
                // holds both this task and the activity.
                if (xiaomiOAuthResults == null || xiaomiOAuthResults.hasError()) {
                    activity.showToast(activity.getString(R.string.thirdpart_oauth_error));
                    activity.finish();
                } else {
                    new OauthBindRequest(activity, new OauthBindCallback(this, activity))
                            .request(1, xiaomiOAuthResults.getCode());
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTH_DONE: {
                // Setting the dialog to null makes a repeated MSG_AUTH_DONE skip the dismiss.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (authTask != null) {
                    // Cancels and interrupts a running task; a task that has already finished is
                    // not affected.
                    authTask.cancel(true);
                    authTask = null;
                }
                setupWebView();
                break;
            }
            case MSG_SET_TITLE:
                setTitle((String) msg.obj);
                break;
            case MSG_GO_BACK:
                finish();
                break;
            case MSG_JUMP_WIFI:
                // Opens the system Wi-Fi settings and closes this screen instead of coming back to
                // it.
                ActivityNavigator.openWifiSettings(this);
                finish();
                break;
            case MSG_HIDE_PROGRESS:
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

}
