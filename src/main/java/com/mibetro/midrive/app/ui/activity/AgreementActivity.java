/*
 * Screen that shows the user agreement page in a WebView and, until the user has agreed, forces a
 * choice between agree and deny. The mode comes from the agree and upgrade flags in the intent or
 * in saved state, and it decides which tip, buttons and back behaviour appear. Page scripts call
 * JsBridge, which only posts messages to MessageHandler on the main thread. Agreeing submits an
 * AgreementRequest with the configured agreement version, and denying logs out and returns to
 * LoginActivity.
 */
package com.mibetro.midrive.app.ui.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.AccountHelper;
import com.mibetro.midrive.app.api.request.AgreementRequest;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.activity.login.LoginActivity;
import com.mibetro.midrive.base.constants.AppConstants;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.ActivityTracker;

import java.util.Locale;

public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These keys are used both for the launching intent's extras and for saved instance state.
     */
    public static final String EXTRA_AGREE = "agree";
    public static final String EXTRA_UPGRADE = "upgrade";

    private static final int MSG_SET_TITLE = 1;
    private static final int MSG_PAGE_LOADED = 2;
    private static final int MSG_GO_BACK = 3;
    private static final int MSG_JUMP_WIFI = 4;
    private static final int MSG_HIDE_PROGRESS = 5;
    static final String TAG = "AgreementActivity";

    AppConfigs appConfigs;

    Handler mHandler;
    ProgressBar progressBar;
    WebView webView;
    private View btnContainer;
    private TextView tipView;
    private View errorPage;
    /**
     * True when the user has already agreed: the page is read-only, back works normally and the
     * deny action moves to the title bar.
     */
    private boolean agreed;
    /**
     * Affects only the tip line, which is shown only in upgrade mode while the user has not
     * agreed.
     */
    private boolean upgradeMode;
    boolean loadFailed;

    /**
     * Needs setContentView done and agreed and upgradeMode already set, because it sets visibility
     * from them; onCreate keeps that order.
     */
    private void initViews() {
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.tipView = (TextView) findViewById(R.id.tip);
        this.btnContainer = findViewById(R.id.btn_container);
        this.webView = (WebView) findViewById(R.id.web_view);

        String appName = getString(R.string.app_name);
        tipView.setText(getString(R.string.app_new_agreement, appName));

        findViewById(R.id.deny).setOnClickListener(this);
        findViewById(R.id.agree).setOnClickListener(this);
        if (agreed) {
            tipView.setVisibility(View.GONE);
            btnContainer.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(upgradeMode ? View.VISIBLE : View.GONE);
            btnContainer.setVisibility(View.VISIBLE);
        }

        webView.setWebChromeClient(new AgreementChromeClient(this));
        webView.setWebViewClient(new AgreementWebViewClient(this));

        WebSettings webSettings = webView.getSettings();
        // When offline, cached pages are preferred so the agreement can still show if it was
        // loaded before.
        if (ActivityTracker.isOnline()) {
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

        // Appends the app suffix to the WebView's default agent string, or uses the suffix alone
        // if that string is empty.
        String ua = webSettings.getUserAgentString();
        webSettings.setUserAgentString(TextUtils.isEmpty(ua) ? getUserAgentSuffix() : ua + getUserAgentSuffix());

        // Page script reaches JsBridge under the name MiDriveAppJs, and only its
        // @JavascriptInterface methods can be called from JavaScript.
        webView.addJavascriptInterface(new JsBridge(), "MiDriveAppJs");

        webView.requestFocus();

        errorPage = findViewById(R.id.error_page);
        errorPage.setOnClickListener(new RetryClickListener(this));
    }

    /**
     * INVISIBLE hides the tip and buttons but keeps their layout space, so the screen does not
     * jump when showButtons restores them.
     */
    final void showError() {
        if (!agreed) {
            if (upgradeMode) {
                tipView.setVisibility(View.INVISIBLE);
            }
            btnContainer.setVisibility(View.INVISIBLE);
        }
        errorPage.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a locale query parameter built from language, script (API 21 and up) and country,
     * joined by underscores. Example: "page?x=1" with Chinese, Hans script and China gives
     * "page?x=1&locale=zh_Hans_CN"; "page" with English and United States gives
     * "page?locale=en_US".
     */
    private String appendLocale(String url) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url);
        if (stringBuilder.toString().contains("?")) {
            stringBuilder.append("&");
        } else {
            stringBuilder.append("?");
        }
        stringBuilder.append("locale=");
        Locale locale = getResources().getConfiguration().locale;
        stringBuilder.append(locale.getLanguage());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!TextUtils.isEmpty(locale.getScript())) {
                stringBuilder.append("_").append(locale.getScript());
            }
        }
        if (!TextUtils.isEmpty(locale.getCountry())) {
            stringBuilder.append("_").append(locale.getCountry());
        }
        return stringBuilder.toString();
    }

    /**
     * Reverses showError; when the user has already agreed, it instead puts a deny action in the
     * title bar.
     */
    public void showButtons() {
        if (!agreed) {
            if (upgradeMode) {
                tipView.setVisibility(View.VISIBLE);
            }
            btnContainer.setVisibility(View.VISIBLE);
        } else {
            setTitleBarNext(getString(R.string.deny), new DenyClickListener(this));
        }
        errorPage.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Web history is stepped back first; with no history left and no agreement, the key is
        // swallowed so the user must pick agree or deny.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (!agreed) {
                //do nothing here.
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.deny) {
            AccountHelper.logout(this, true, null);
            BaseProjectActivity.returnToActivity(this, false, LoginActivity.class.getName());
        } else if (v.getId() == R.id.agree) {
            // The loading dialog is shown before submitting; the request reads appConfigs, which
            // onCreate sets before any click can be dispatched.
            showLoadingDialog();
            new AgreementRequest(this, new AgreementCallback(this)).submit(appConfigs.agreementVersion);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_privacy);
        setTitle(R.string.app_agreement_and_privacy);
        // Created here on the main thread, so its messages run on the main looper; it must exist
        // before the page loads because JsBridge posts to it.
        mHandler = new MessageHandler();
        // Saved state takes precedence over the intent, so the mode survives recreation.
        if (savedInstanceState != null) {
            agreed = savedInstanceState.getBoolean(EXTRA_AGREE, false);
            upgradeMode = savedInstanceState.getBoolean(EXTRA_UPGRADE, false);
        } else {
            agreed = getIntent().getBooleanExtra(EXTRA_AGREE, false);
            upgradeMode = getIntent().getBooleanExtra(EXTRA_UPGRADE, false);
        }
        // Without agreement the title-bar back button is hidden, matching the blocked back key.
        if (!agreed) {
            hideTitleBarBack();
        }
        initViews();

        // Read after initViews but before loadUrl, which needs h5agreement from it.
        appConfigs = AppConfigManager.getInstance((Context) this).getAppConfigs();
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(appendLocale(appConfigs.appParamList.h5agreement));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_AGREE, agreed);
        outState.putBoolean(EXTRA_UPGRADE, upgradeMode);
    }

    /**
     * WebView calls these methods on a background thread, not the UI thread, so each one only
     * posts a message for MessageHandler to act on.
     */
    public class JsBridge {

        //JS接口 设置标题内容 对应JS:javascript:MiDriveAppJs.setTitleJS(title)
        @JavascriptInterface
        public void setTitleJS(String title) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TITLE, 0, 0, title));
        }

        //执行返回的方法 对应JS:javascript:MiDriveAppJs.goBack()
        @JavascriptInterface
        public void goBack() {
            mHandler.sendEmptyMessage(MSG_GO_BACK);
        }

        //执行跳转到系统设置WIFI页面 对应JS:javascript:MiDriveAppJs.jumpWifiSetting()
        @JavascriptInterface
        public void jumpWifiSetting() {
            mHandler.sendEmptyMessage(MSG_JUMP_WIFI);
        }

    }

    public String getUserAgentSuffix() {
        // The leading space separates the suffix from the existing agent string.
        return " " + AppConstants.UA_APP_NAME + "/1.10.0 (all_examplebrand)";
    }

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // MSG_HIDE_PROGRESS resets and hides the bar, MSG_SET_TITLE expects a String in obj,
            // and MSG_JUMP_WIFI opens Wi-Fi settings and then finishes; other codes are ignored.
            switch (msg.what) {
                case MSG_HIDE_PROGRESS:
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                    break;
                case MSG_SET_TITLE:
                    String title = (String) msg.obj;
                    setTitle(title);
                    break;
                case MSG_GO_BACK:
                    finish();
                    break;
                case MSG_JUMP_WIFI:
                    ActivityNavigator.openWifiSettings(AgreementActivity.this);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
