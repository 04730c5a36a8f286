/*
 * Shows an agreement or privacy page in a WebView and records the user's answer with the server.
 * onCreate takes the url and initial title from saved state or the launching intent, builds the
 * views, and loads the url with a locale query parameter appended. The web clients drive a
 * progress bar through a Handler and flag main-frame errors, so onPageFinished can show a
 * tap-to-reload error view. They also route rewritten target=_blank links to an external app.
 * Agreeing reports the configured agreementVersion and closes the screen, while the confirmed
 * title-bar deny reports version 0 and then stops the application.
 */
package com.mibetro.midrive.app.mine;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.request.UpdateUserAgreementVersionRequest;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;

import java.util.Locale;

@Route(group = "app_third", path = "/app_third/agreement", extras = 1)
public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key used both for the launching intent extra and for saved instance state, so a recreated
     * activity reloads the same address.
     */
    public static final String KEY_URL = "url";

    /**
     * Key for the title shown before the page sets its own. Like the url key, it is read from the
     * intent or from saved state.
     */
    public static final String KEY_PAGE_INITIAL_TITLE = "page_initial_title";

    private static final int MSG_SET_TITLE = 1;

    private static final int MSG_RESERVED = 2;

    private static final int MSG_FINISH = 3;

    private static final int MSG_JUMP_WIFI_SETTING = 4;

    private static final int MSG_HIDE_PROGRESS = 5;

    private static final String TAG = AgreementActivity.class.getSimpleName();

    private WebView webView;

    private ProgressBar progressBar;

    private String url;

    private String pageInitialTitle;

    /**
     * Set by the main-frame error callback and read, then cleared, in onPageFinished, so each load
     * is judged on its own.
     */
    private boolean isErrorPage;

    private View errorPageView;

    private View buttonContainer;

    private TextView tipText;

    /**
     * Created in onCreate before initViews, because the web clients and the bridge post to it as
     * soon as a load starts.
     */
    private Handler handler;

    /**
     * Fetched after the views are built; it is only read when the agree button is tapped.
     */
    private AppConfigs appConfigs;

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        tipText = (TextView) findViewById(R.id.tip);
        buttonContainer = findViewById(R.id.btn_container);
        webView = (WebView) findViewById(R.id.web_view);

        String appName = getString(R.string.app_name);
        tipText.setText(getString(R.string.app_new_agreement, appName));

        findViewById(R.id.deny).setOnClickListener(this);
        findViewById(R.id.agree).setOnClickListener(this);

        tipText.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // If a hide is already pending, it is pushed back to one second, so a load that
                // starts during the fade-out keeps the bar visible. For example, progress reaches
                // 100 and a hide is queued for 200 ms; a new value of 10 arrives inside that
                // window, and the hide moves to one second later.
                boolean prevHideProgress = handler.hasMessages(MSG_HIDE_PROGRESS);
                if (prevHideProgress) {
                    handler.removeMessages(MSG_HIDE_PROGRESS);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 1000L);
                }
                // Intermediate values only move the bar while it is visible. Visibility is turned
                // on in onPageStarted, in onCreate and in the error-page retry.
                if (newProgress >= 0 && newProgress < 100) {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setProgress(newProgress);
                    }
                } else if (newProgress >= 100) {
                    // At 100, any pending hide is replaced by a short 200 ms one, so the bar shows
                    // full briefly before it disappears.
                    if (prevHideProgress) {
                        handler.removeMessages(MSG_HIDE_PROGRESS);
                    }
                    progressBar.setProgress(100);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 200L);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                AppLog.logDebug(TAG, "onPageFinished = " + url + " ------mIsErrorPage = " + isErrorPage);
                // A second hide is queued on every finished page, independent of progress.
                // Whichever message arrives first resets and hides the bar.
                handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 800L);
                if (isErrorPage) {
                    showErrorPage();
                } else {
                    // A successful page installs the title-bar deny action and hides any earlier
                    // error view before the link-rewriting script is injected.
                    showDenyDialog();
                    // 将 target=_blank 的链接改为 newtab: 前缀，由 shouldOverrideUrlLoading 交给外部浏览器打开
                    view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); "
                            + "if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {"
                            + "var link = allLinks[i];var target = link.getAttribute('target'); "
                            + "if (target && target == '_blank') {link.setAttribute('target','_self');"
                            + "link.setAttribute('href','newtab:' + link.href);}}}");
                }
                // Cleared after every finished page, so a later successful load is not shown as an
                // error.
                isErrorPage = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The base implementation forwards main-frame failures to the older
                // onReceivedError overload below, which sets isErrorPage. This method itself only
                // logs sub-resource failures.
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame() && request != null && request.getUrl() != null && error != null) {
                    AppLog.logDebug(TAG, "onReceivedResourceError = " + "{" + request.getUrl().toString() + ",errorCode:" + error.getErrorCode() +
                            ",description:" + error.getDescription() + "}");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError error) {
                int primaryError = error.getPrimaryError();
                String message;

                // Each known primary SSL error gets its own message. Any other code falls through
                // to the generic invalid-certificate text.
                switch (primaryError) {
                    case SslError.SSL_DATE_INVALID:
                        message = AgreementActivity.this.getString(R.string.notification_error_ssl_date_invalid);
                        break;
                    case SslError.SSL_EXPIRED:
                        message = AgreementActivity.this.getString(R.string.notification_error_ssl_expired);
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = AgreementActivity.this.getString(R.string.notification_error_ssl_idmismatch);
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = AgreementActivity.this.getString(R.string.notification_error_ssl_not_yet_valid);
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = AgreementActivity.this.getString(R.string.notification_error_ssl_untrusted);
                        break;
                    default:
                        message = AgreementActivity.this.getString(R.string.notification_error_ssl_cert_invalid);
                }

                // The load waits on the user's choice: confirm calls proceed on the SSL handler,
                // and cancel calls cancel, which stops the load.
                AlertDialog.Builder builder = new AlertDialog.Builder(AgreementActivity.this);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sslErrorHandler.proceed();
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sslErrorHandler.cancel();
                    }
                });

                builder.create().show();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("newtab:")) {
                    Uri intentUri = Uri.parse(url.replaceFirst("newtab:", ""));
                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    webIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    webIntent.setData(intentUri);
                    try {
                        startActivity(webIntent);
                    } catch (Exception ex) {
                        // 没有可打开该链接的应用时忽略
                    }
                    // The url counts as handled even when no app could open it, so the WebView
                    // never tries to load a newtab: address.
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AppLog.logDebug(TAG, "onReceivedMainFrameError = " + "{" + failingUrl + ",errorCode:" + errorCode + ",description:" + description + "}");
                // Only marks the page; the error view itself is shown later by onPageFinished.
                isErrorPage = true;
            }
        });

        WebSettings webSettings = webView.getSettings();

        // Online, the normal cache rules apply. Offline, a cached copy is preferred, so an
        // agreement seen before can still display without a connection.
        if (NetworkUtils.isNetworkAvailable()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webSettings.setJavaScriptEnabled(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDomStorageEnabled(true);

        String ua = webSettings.getUserAgentString();
        // The suffix is appended to the default agent string. If that string is empty, the suffix
        // is used alone, leading space included.
        webSettings.setUserAgentString(TextUtils.isEmpty(ua) ? getUserAgentSuffix() : ua + getUserAgentSuffix());
        // Page script reaches the JsBridge methods under this name, for example
        // MiDriveAppJs.setTitleJS('Terms').
        webView.addJavascriptInterface(new JsBridge(), "MiDriveAppJs");

        webView.requestFocus();

        errorPageView = findViewById(R.id.error_page);
        errorPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 刷新加载页面
                progressBar.setVisibility(View.VISIBLE);
                // The retry reloads the localized url. The error view stays visible until a later
                // successful onPageFinished hides it through showDenyDialog.
                webView.loadUrl(buildLocalizedUrl(url));
            }
        });
    }

    private void showErrorPage() {
        errorPageView.setVisibility(View.VISIBLE);
    }

    /**
     * Created on the UI thread in onCreate, so every message runs there. This matters because
     * JavascriptInterface methods are called on a WebView background thread and must not touch
     * views directly.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_TITLE:
                    // The title text travels in msg.obj, as set by setTitleJS.
                    setTitle((String) msg.obj);
                    break;
                case MSG_FINISH:
                    finish();
                    break;
                case MSG_JUMP_WIFI_SETTING:
                    // Opens the system Wi-Fi settings and closes this screen, so the user comes
                    // back to the previous screen.
                    AppHelper.openWifiSettings(AgreementActivity.this);
                    finish();
                    break;
                case MSG_HIDE_PROGRESS:
                    // Resetting to 0 makes the next load start from an empty bar.
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each method only posts a message to the handler, keeping all view and activity work on the
     * UI thread.
     */
    public class JsBridge {

        @JavascriptInterface
        public void goBack() {
            handler.sendEmptyMessage(MSG_FINISH);
        }

        @JavascriptInterface
        public void jumpWifiSetting() {
            handler.sendEmptyMessage(MSG_JUMP_WIFI_SETTING);
        }

        @JavascriptInterface
        public void setTitleJS(String title) {
            // Only the title in obj is used; the two int arguments are ignored by handleMessage.
            handler.sendMessage(handler.obtainMessage(MSG_SET_TITLE, 0, 0, title));
        }
    }

    /**
     * The leading space separates the suffix from the default agent string it is appended to.
     */
    public String getUserAgentSuffix() {
        return " " + TimeConstants.UA_APP_NAME + "/2.2.4 (all_70mai)";
    }

    /**
     * Installs a title-bar deny action that opens a confirm dialog. Confirming reports agreement
     * version 0 and, on success, calls the application's onStop. On a request error a snack shows
     * the message and the screen stays open. The error view is hidden at the end, because this
     * runs only after a page has loaded.
     */
    public void showDenyDialog() {
        setNextButton(getString(R.string.deny), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog dialog = new MessageDialog(AgreementActivity.this);
                dialog.setMessageText(getString(R.string.app_agreement_and_privacy_deny));
                dialog.setLeftButton(getString(R.string.cancel), (View.OnClickListener) null);
                dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View confirmView) {
                        showCircleProgress();
                        // 拒绝协议时上报版本 0 后退出应用
                        new UpdateUserAgreementVersionRequest(AgreementActivity.this, new ResponseListener<Boolean>() {
                            @Override
                            public void onResponse(Boolean response) {
                                hideCircleProgress();
                                BaseApplication.from(AgreementActivity.this).onStop();
                            }

                            @Override
                            public void onError(int code, String message) {
                                hideCircleProgress();
                                showSnack(message);
                            }
                        }).updateUserAgreementVersion(0);
                    }
                });
                dialog.show();
            }
        });
        errorPageView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressedSupport() {
        // Back first walks the page history. It only leaves the screen when the WebView has
        // nowhere to go back to.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressedSupport();
    }

    @Override
    public void onClick(View v) {
        // The in-page deny button calls the application's onStop directly, without sending version
        // 0 as the title-bar deny flow does.
        if (v.getId() == R.id.deny)
            BaseApplication.from(this).onStop();
        else if (v.getId() == R.id.agree) {

            showCircleProgress();
            // Agreeing reports the current agreementVersion from the app configs. The screen
            // closes only on success; on error it stays open with a snack, so the user can tap
            // again.
            new UpdateUserAgreementVersionRequest(this, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    hideCircleProgress();
                    finish();
                }

                @Override
                public void onError(int code, String message) {
                    hideCircleProgress();
                    showSnack(message);
                }
            }).updateUserAgreementVersion(appConfigs.agreementVersion);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_privacy);
        handler = new MessageHandler();

        // Saved state takes precedence over the intent, so a recreated activity shows the same url
        // and title it had before.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(KEY_URL);
            pageInitialTitle = savedInstanceState.getString(KEY_PAGE_INITIAL_TITLE);
        } else {
            url = getIntent().getStringExtra(KEY_URL);
            pageInitialTitle = getIntent().getStringExtra(KEY_PAGE_INITIAL_TITLE);
        }
        setTitle(pageInitialTitle);
        initViews();
        appConfigs = AppConfigManager.getInstance().getAppConfigs();
        progressBar.setVisibility(View.VISIBLE);

        // The first load always carries the locale parameter, the same as the error-page retry.
        webView.loadUrl(buildLocalizedUrl(url));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_URL, url);
        outState.putString(KEY_PAGE_INITIAL_TITLE, pageInitialTitle);
    }

    private String buildLocalizedUrl(String url) {

        StringBuilder langBuilder = new StringBuilder();
        langBuilder.append(url);
        if (langBuilder.toString().contains("?")) {
            langBuilder.append("&locale=");
        } else {
            langBuilder.append("?locale=");
        }

        Locale locale = getResources().getConfiguration().locale;

        langBuilder.append(locale.getLanguage());
        // Locale.getScript exists only from API 21, so older devices send just language and
        // country.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!TextUtils.isEmpty(locale.getScript())) {
                langBuilder.append("_").append(locale.getScript());
            }
        }
        if (!TextUtils.isEmpty(locale.getCountry())) {
            langBuilder.append("_").append(locale.getCountry());
        }
        return langBuilder.toString();
    }
}
