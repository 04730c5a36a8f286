/*
 * Links an authorization of type 1 with the server and then shows a web page for it. onCreate
 * reads the app configs and asks the server for type 1 authorizations. If one exists it posts
 * MSG_LOAD_PAGE. Otherwise OAuthTask gets an authorization code through XiaomiOAuthorize, saves it
 * with AddThirdPartyAuthRequest and posts the same message. handleMessage is where that message
 * dismisses the loading dialog, cancels the task and runs initViews, which configures the WebView
 * and loads the support URL with a locale parameter. Page JavaScript only posts messages through
 * JsInterface, and any failed request shows a snack and closes the screen.
 */
package com.mibetro.midrive.app.mine.oauth;

import android.accounts.OperationCanceledException;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.thirdparty.AddThirdPartyAuthRequest;
import com.mibetro.midrive.app.account.thirdparty.DeleteThirdPartyAuthRequest;
import com.mibetro.midrive.app.account.thirdparty.ThirdPartyAuthListRequest;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.model.ThirdPartyAuth;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * 小米认证类
 */
@Route(extras = 1, path = "/app_second/app/mi_internet", group = "app_second")
public class OauthCenterActivity extends BaseActivity {
    private static final String TAG = OauthCenterActivity.class.getSimpleName();

    // 这个是 小米授权的id
    private static final String APP_ID = "YOUR_MI_APP_ID";

    /**
     * Passed together with APP_ID to XiaomiOAuthorize when the authorization code is requested.
     */
    private static final String REDIRECT_URL = "https://www.brand.example";

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Message codes handled in handleMessage. MSG_SET_TITLE, MSG_FINISH and MSG_WIFI_SETTINGS come
     * from page JavaScript; MSG_HIDE_PROGRESS is posted with delays by the WebView callbacks.
     */
    private static final int MSG_LOAD_PAGE = 0;
    private static final int MSG_SET_TITLE = 1;
    private static final int MSG_FINISH = 2;
    private static final int MSG_WIFI_SETTINGS = 3;
    private static final int MSG_HIDE_PROGRESS = 4;

    /**
     * Created in checkBinding and set to null after each dismissal, so a later path that finds it
     * null skips the dismiss.
     */
    private LoadingDialog loadingDialog;

    /**
     * Kept so that MSG_LOAD_PAGE handling can cancel a task that is still running.
     */
    private AsyncTask oauthTask;

    /**
     * Set by the main-frame error callback, then read and cleared in onPageFinished, so the
     * link-rewriting script is skipped for a page that failed to load.
     */
    private boolean isErrorPage;

    /**
     * Assigned in onCreate before checkBinding. initViews reads the support URL from it and the
     * helper button reads the helper URL.
     */
    private AppConfigs appConfigs;

    /**
     * Static, and holds the activity only through a WeakReference, so a running task does not keep
     * a closed activity in memory.
     */
    private static class OAuthTask extends AsyncTask<Void, Integer, XiaomiOAuthResults> {

        private WeakReference<OauthCenterActivity> activityRef;

        private OAuthTask(OauthCenterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected XiaomiOAuthResults doInBackground(Void... params) {
            // Read once on the background thread and handed to startGetOAuthCode.
            OauthCenterActivity activity = activityRef.get();
            XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                    .setAppId(Long.parseLong(APP_ID))
                    .setRedirectUrl(REDIRECT_URL)
                    .setScope(new int[]{6000})
                    .startGetOAuthCode(activity);

            XiaomiOAuthResults result = null;

            // Any of the three exceptions leaves result null, which onPostExecute treats the same
            // as a result that reports an error.
            try {
                result = future.getResult();
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XMAuthericationException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(final XiaomiOAuthResults results) {
            super.onPostExecute(results);
            final OauthCenterActivity activity = activityRef.get();
            // The activity is gone or closing, so the code is dropped and no save request is sent.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Both failure kinds end the screen with the same generic error text. No retry is
            // attempted.
            if (results == null || results.hasError()) {
                activity.showSnack(activity.getString(R.string.thirdpart_oauth_error));
                activity.finish();
                return;
            }
            // 请求保存授权
            new AddThirdPartyAuthRequest(activity, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean s) {
                    // The Boolean is not checked, so any response counts as saved. The 100 ms
                    // delay takes the same path to initViews as an existing binding.
                    activity.handler.sendEmptyMessageDelayed(MSG_LOAD_PAGE, 100);
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Saving the code failed, so the page is never shown.
                    activity.showSnack(message);
                    activity.finish();
                }
            }).addThirdPartyAuth(1, results.getCode());
        }
    }

    /**
     * Shows the page if the server already lists a type 1 authorization, and starts OAuth
     * otherwise. A pending MSG_LOAD_PAGE is dropped first so initViews cannot run twice. The
     * dialog cannot be cancelled and is dismissed when MSG_LOAD_PAGE is handled or the list fails.
     */
    private void checkBinding() {
        handler.removeMessages(MSG_LOAD_PAGE);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        new ThirdPartyAuthListRequest(this, new ResponseListener<List<ThirdPartyAuth>>() {
            @Override
            public void onResponse(List<ThirdPartyAuth> auths) {
                // A null or empty list means "not bound". For example, a list with two entries
                // loads the page and never starts OAuth.
                if (auths != null && auths.size() > 0) {
                    handler.sendEmptyMessageDelayed(MSG_LOAD_PAGE, 100);
                } else {
                    // The loading dialog stays up while OAuth runs and is only dismissed when
                    // MSG_LOAD_PAGE is handled.
                    startOAuth();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // The null check matches the MSG_LOAD_PAGE path, which also clears the field.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                showSnack(message);
                finish();
            }
        }).getThirdPartyAuthList(1);
    }

    /**
     * Registered as "MiDriveAppJs" in initViews. WebView calls these methods off the UI thread, so
     * each one only posts a message and handleMessage does the work.
     */
    public class JsInterface {
        @JavascriptInterface
        public void setTitleJS(String Title) {
            // The title travels in msg.obj and is cast back to String in handleMessage.
            handler.sendMessage(handler.obtainMessage(MSG_SET_TITLE, 0, 0, Title));
        }

        @JavascriptInterface
        public void goBack() {
            handler.sendEmptyMessage(MSG_FINISH);
        }

        @JavascriptInterface
        public void jumpWifiSetting() {
            handler.sendEmptyMessage(MSG_WIFI_SETTINGS);
        }
    }

    /**
     * Runs only from MSG_LOAD_PAGE handling. It reveals the root container, wires the unbind
     * button, installs the WebView clients and settings, and starts the first load.
     */
    private void initViews() {
        findViewById(R.id.root_container).setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.web_view);
        // Unbinding needs confirmation. Only the right dialog button calls unbind.
        findViewById(R.id.unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MessageDialog dialog = new MessageDialog(OauthCenterActivity.this);
                dialog.setMessageText(getString(R.string.mijia_connect_unbind_alert));
                dialog.setLeftButton(getString(R.string.cancel), null);
                dialog.setRightButton(getString(R.string.mijia_connect_unbind_alert_unbind), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OauthCenterActivity.this.unbind();
                    }
                });
                dialog.show();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // If a hide is already pending, it is pushed back to 1000 ms so the bar stays up
                // while loading continues. For example, onPageFinished posts a hide at 800 ms,
                // then progress 40 arrives and the hide is moved to 1000 ms.
                boolean hasMsg = handler.hasMessages(MSG_HIDE_PROGRESS);
                if (hasMsg) {
                    handler.removeMessages(MSG_HIDE_PROGRESS);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 1000);
                }
                if (newProgress >= 0 && newProgress < 100) {
                    if (OauthCenterActivity.this.progressBar.getVisibility() == View.VISIBLE) {
                        OauthCenterActivity.this.progressBar.setProgress(newProgress);
                    }

                } else if (newProgress >= 100) {
                    if (hasMsg) {
                        handler.removeMessages(MSG_HIDE_PROGRESS);
                    }
                    OauthCenterActivity.this.progressBar.setProgress(100);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 200);
                }

                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String s) {
                AppLog.logDebug(TAG, "onPageFinished = " + s + " ------mIsErrorPage = " + isErrorPage);
                // The bar is hidden 800 ms after the page finishes, unless onProgressChanged moves
                // that delay.
                handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 800);
                if (!isErrorPage) {
                    // Each anchor with target _blank is switched to _self and its href is prefixed
                    // with "newtab:". Tapping such a link then reaches shouldOverrideUrlLoading,
                    // which opens it outside this WebView.
                    view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.setAttribute('target','_self');link.setAttribute('href','newtab:' + link.href);}}}");
                }
                // Cleared on every finish, so the next load runs the script again unless a new
                // main-frame error arrives.
                isErrorPage = false;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap favicon) {
                super.onPageStarted(webView, s, favicon);
                // Shown at each page start. MSG_HIDE_PROGRESS hides it again.
                progressBar.setVisibility(View.VISIBLE);
            }

            // This overload only logs failures of subresources. Main-frame failures set
            // isErrorPage in the older overload below.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame() && request != null
                        && request.getUrl() != null && error != null) {
                    AppLog.logDebug(TAG, "onReceivedResourceError = {" + request.getUrl().toString() + ",errorCode:" + +error.getErrorCode() + ",description:" + error.getDescription() + "}");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                String message;
                // Picks a message for the primary SSL error. SSL_INVALID and any unknown code
                // share the generic certificate text.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = getString(R.string.notification_error_ssl_untrusted);
                        break;
                    case SslError.SSL_EXPIRED:
                        message = getString(R.string.notification_error_ssl_expired);
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = getString(R.string.notification_error_ssl_idmismatch);
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = getString(R.string.notification_error_ssl_not_yet_valid);
                        break;
                    case SslError.SSL_DATE_INVALID:
                        message = getString(R.string.notification_error_ssl_date_invalid);
                        break;
                    case SslError.SSL_INVALID:
                    default:
                        message = getString(R.string.notification_error_ssl_cert_invalid);
                        break;

                }
                // Inside this method the parameter named handler is the SslErrorHandler, not the
                // activity's message handler. Cancelling stops the load, and the dialog that
                // follows only informs the user.
                handler.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(OauthCenterActivity.this);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // "newtab:" plus a URL becomes that URL, which is opened with ACTION_VIEW. True is
                // returned even when startActivity throws, so the WebView never loads a newtab:
                // URL itself.
                if (url.startsWith("newtab:")) {
                    Uri uri = Uri.parse(url.replaceFirst("newtab:", ""));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(uri);
                    try {
                        OauthCenterActivity.this.startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AppLog.logDebug(TAG, "onReceivedMainFrameError = {" + failingUrl + ",errorCode:" + errorCode + ",description:" + description + "}");
                // Marks the page as failed so onPageFinished skips the script injection.
                isErrorPage = true;
            }
        });
        WebSettings tSettings = webView.getSettings();
        // With a network connection the cache follows normal rules. Without one, cached content is
        // used even if stale, and the network is tried only on a miss.
        if (NetworkUtils.isNetworkAvailable()) {
            tSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            tSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        tSettings.setJavaScriptEnabled(true);
        tSettings.setBuiltInZoomControls(true);
        tSettings.setSupportZoom(true);
        tSettings.setDisplayZoomControls(false);
        tSettings.setUseWideViewPort(true);
        tSettings.setLoadWithOverviewMode(true);
        tSettings.setDomStorageEnabled(true);

        String orgUA = webView.getSettings().getUserAgentString();
        // The app suffix is appended to the default agent string, or used alone if that string is
        // empty.
        orgUA = TextUtils.isEmpty(orgUA) ? getUserAgentSuffix() : orgUA + getUserAgentSuffix();
        tSettings.setUserAgentString(orgUA);

        // Pages reach JsInterface under this name.
        webView.addJavascriptInterface(new JsInterface(), "MiDriveAppJs");
        webView.requestFocus();
        progressBar.setVisibility(View.VISIBLE);
        // appendLocale adds the current locale to the support URL taken from the configs.
        webView.loadUrl(appendLocale(appConfigs.appParamList.h5MiJiaConnectSupport));
    }

    /**
     * Deletes the type 1 authorization. On success the screen closes; on error it stays open and
     * shows the message.
     */
    private void unbind() {
        showCircleProgress();
        new DeleteThirdPartyAuthRequest(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                hideCircleProgress();
                OauthCenterActivity.this.finish();
            }

            @Override
            public void onError(int errorCode, String message) {
                hideCircleProgress();
                showSnack(message);
            }
        }).deleteThirdPartyAuth(1);
    }

    private void startOAuth() {
        oauthTask = new OAuthTask(this);
        oauthTask.execute();
    }

    /**
     * Uses "&" if the URL already has a query and "?" otherwise, then appends language, script
     * (API 21+ only) and country, joined by "_" and skipping empty parts. For example, "…/help"
     * with zh_Hans_CN gives "…/help?locale=zh_Hans_CN", and "…/help?a=1" with en_US gives
     * "…/help?a=1&locale=en_US".
     */
    private String appendLocale(String url) {
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        if (builder.toString().contains("?")) {
            builder.append("&locale=");
        } else {
            builder.append("?locale=");
        }
        Locale locale = getResources().getConfiguration().locale;
        builder.append(locale.getLanguage());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!TextUtils.isEmpty(locale.getScript())) {
                builder.append("_");
                builder.append(locale.getScript());
            }
        }
        if (!TextUtils.isEmpty(locale.getCountry())) {
            builder.append("_");
            builder.append(locale.getCountry());
        }
        return builder.toString();
    }

    /**
     * Starts with a space so it can be appended directly to an existing user agent string.
     */
    public String getUserAgentSuffix() {
        return " " + TimeConstants.UA_APP_NAME + "/" + "2.2.4" + " " + "(" + "all_brand" + ")";
    }

    @Override
    public void onBackPressedSupport() {
        // Back moves through the WebView history first and only leaves the screen when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauth_center);
        setTitle(R.string.usercenter_oauth_center);
        // The listener reads appConfigs only when it is clicked, so the assignment a few lines
        // below is in place by then.
        setNextButton(getString(R.string.helper), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("url", appConfigs.appParamList.h5MiJiaConnectHelper);
                b.putString("page_initial_title", getString(R.string.mijia_connect_helper));
                AppHelper.startActivity(OauthCenterActivity.this, WebViewActivity.class, b);
            }
        });
        appConfigs = AppConfigManager.getInstance().getAppConfigs();
        // Runs last because every path that ends in initViews dereferences appConfigs.
        checkBinding();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SET_TITLE:
                setTitle((String) msg.obj);
                break;
            // Closes the loading state, cancels an unfinished OAuth task with interruption, and
            // builds the page.
            case MSG_LOAD_PAGE:
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (oauthTask != null) {
                    oauthTask.cancel(true);
                    oauthTask = null;
                }
                initViews();
                break;
            case MSG_FINISH:
                this.finish();
                break;
            // Opens the system Wi-Fi settings and closes this screen.
            case MSG_WIFI_SETTINGS:
                AppHelper.openWifiSettings(this);
                this.finish();
                break;
            // The bar is reset to 0 so the next page starts from an empty bar.
            case MSG_HIDE_PROGRESS:
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }


}
