/*
 * Sign-in screen offering password login plus Xiaomi OAuth, WeChat, Facebook and phone-code login.
 * Each path ends with a token saved through LoginManager, RESULT_OK and finish. Third-party paths
 * share loadingDialog and handler message 0: each outcome posts message 0, which dismisses the
 * dialog and cancels any running oauthTask, and onResume posts it after five seconds as a
 * fallback. A third-party token carrying an oauthRegistToken goes to BindAccountActivity under
 * request code 2 instead, and onActivityResult closes this screen when that, or QuickLoginActivity
 * under code 1, returns RESULT_OK. loginType must be set before handleThirdPartyToken runs,
 * because it is forwarded to the bind screen.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.request.FacebookLoginRequest;
import com.mibetro.midrive.app.account.request.PasswordLoginRequest;
import com.mibetro.midrive.app.account.request.XiaomiLoginRequest;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.start.launch.LaunchHelper;
import com.mibetro.midrive.app.start.callback.ResultCallback;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.text.links.HtmlLinks;
import com.mibetro.midrive.app.upgrade.PlatformOtaChecker;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Registered with ARouter under "/app/login" so it can be opened by path.
 */
@Route(path = "/app/login")
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Provider codes stored in loginType; the Xiaomi callback writes the literal 0, which matches
     * LOGIN_TYPE_XIAOMI.
     */
    private static final int LOGIN_TYPE_XIAOMI = 0;
    private static final int LOGIN_TYPE_WECHAT = 1;
    private static final int LOGIN_TYPE_FACEBOOK = 2;
    /**
     * -1 until a third-party login answers and assigns one of the codes above.
     */
    private int loginType = -1;
    private View closeButton;
    private EditText accountInput;
    private EditText passwordInput;
    private ImageView passwordVisibleButton;
    private View loginButton, loginByMiButton, registAccountButton, forgetPasswordButton;
    private View facebookLoginButton;
    private TextView agreementText;
    /**
     * The LoginManager singleton, assigned in onCreate.
     */
    private LoginManager userService;
    /**
     * Both this and xiaomiAppId are read from the application's manifest meta-data in onCreate and
     * stay null if the package lookup fails.
     */
    private String xiaomiAppId;
    private String xiaomiRedirectUrl;
    /**
     * Non-null only while a third-party login is in progress; message 0 dismisses and clears it,
     * and onResume uses its presence to schedule that fallback.
     */
    private LoadingDialog loadingDialog;
    /**
     * Kept so that message 0 can cancel a Xiaomi OAuth exchange that is still running.
     */
    private AsyncTask oauthTask;
    private LaunchHelper facebookLoginHelper;
    private ISnsManager snsManager;

    /**
     * Runs the blocking Xiaomi OAuth exchange off the main thread, then trades the access token
     * for an app token on the main thread. Being static and reaching the activity only through a
     * WeakReference, it does not keep a destroyed activity alive while the user is in the
     * authorization flow.
     */
    private static class XiaomiOAuthTask extends AsyncTask<Void, Integer, XiaomiOAuthResults> {
        private WeakReference<LoginActivity> activityRef;
        private String appId;
        private String redirectUrl;

        private XiaomiOAuthTask(LoginActivity activity, String appid, String redirectUrl) {
            activityRef = new WeakReference<>(activity);
            this.appId = appid;
            this.redirectUrl = redirectUrl;
        }

        @Override
        protected XiaomiOAuthResults doInBackground(Void... voids) {
            // The activity may already be gone when the background thread starts; onPostExecute
            // rechecks the same condition and then returns without touching any view.
            final  LoginActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            // Long.parseLong throws NumberFormatException if appId is not numeric; the scope array
            // is passed to the library unchanged.
            XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                    .setAppId(Long.parseLong(appId))
                    .setRedirectUrl(redirectUrl)
                    .setScope(new int[]{3, 1})
                    .startGetAccessToken(activity);
            try {
                // getResult blocks until the user completes or abandons authorization, which is
                // why this runs in doInBackground; cancellation, I/O and auth failures all
                // collapse into a null result.
                XiaomiOAuthResults results = future.getResult();
                return results;
            } catch (IOException | OperationCanceledException | XMAuthericationException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(XiaomiOAuthResults results) {
            super.onPostExecute(results);

            final LoginActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // A null or error result takes the else branch and shows the generic OAuth error
            // instead.
            if (results != null && !results.hasError()) {

                new XiaomiLoginRequest(BaseApplication.getAppContext(), new ResponseListener<ThirdPartyUserToken>() {

                    @Override
                    public void onResponse(ThirdPartyUserToken o) {
                        activity.loginType = 0;
                        // Message 0 after 100 ms closes the loading dialog on every outcome,
                        // success or failure.
                        activity.handler.sendEmptyMessageDelayed(0, 100L);
                        LoginActivity actInner = activityRef.get();
                        if (actInner == null) {
                            return;
                        }
                        if (o != null) {
                            activity.handleThirdPartyToken(o);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        activity.handler.sendEmptyMessageDelayed(0, 100L);
                        activity.showSnack(message);
                    }
                }).xiaomiLogin(results.getAccessToken());
            } else {
                activity.handler.sendEmptyMessageDelayed(0, 100L);
                activity.showSnack(activity.getString(R.string.thirdpart_oauth_error));
            }
        }
    }

    /**
     * Finds the views, wires click and text listeners, builds the Facebook helper and fills the
     * agreement text; each optional view is null-checked before use.
     */
    private void bindViews() {
        closeButton = findViewById(R.id.close);
        accountInput = findViewById(R.id.account);
        passwordInput = findViewById(R.id.password);
        passwordVisibleButton = findViewById(R.id.password_visible);
        loginButton = findViewById(R.id.login_button);
        loginByMiButton = findViewById(R.id.login_by_mi_button);
        registAccountButton = findViewById(R.id.regist_account);
        forgetPasswordButton = findViewById(R.id.forget_password);
        facebookLoginButton = findViewById(R.id.fb_login_button);
        agreementText = findViewById(R.id.agreement_and_privacy);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        if (accountInput != null) {
            accountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The login button is enabled only while both account and password are
                    // non-empty; the password watcher repeats this check so typing in either field
                    // updates it.
                    if (accountInput.length() == 0 || passwordInput.length() == 0) {
                        loginButton.setEnabled(false);
                    } else {
                        loginButton.setEnabled(true);
                    }

                }
            });
        }
        if (passwordInput != null) {
            // A password input type switches the field to a monospace font; resetting to
            // Typeface.DEFAULT keeps it matching the account field.
            passwordInput.setTypeface(Typeface.DEFAULT);
            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (accountInput.length() == 0 || passwordInput.length() == 0) {
                        loginButton.setEnabled(false);
                    } else {
                        loginButton.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        if (passwordVisibleButton != null) {
            passwordVisibleButton.setOnClickListener(v -> {
                AppUtils.togglePasswordVisibility(passwordInput);
                // Selection is flipped on each toggle, so starting unselected it tracks whether
                // the password is currently shown.
                v.setSelected(!v.isSelected());
            });
        }

        if (loginByMiButton != null) {
            loginByMiButton.setOnClickListener(this);
        }
        if (registAccountButton != null) {
            registAccountButton.setOnClickListener(this);
        }
        if (forgetPasswordButton != null) {
            forgetPasswordButton.setOnClickListener(this);
        }

        if (facebookLoginButton != null) {
            // Created only when the Facebook button exists, so quickLoginFacebook does nothing
            // otherwise.
            facebookLoginHelper = new LaunchHelper(this, new ResultCallback() {
                @Override
                public void onSuccess(String s) {
                    // The string s from the helper is exchanged for an app token; the dialog
                    // cannot be cancelled by the user and is closed only by message 0.
                    loadingDialog = new LoadingDialog(LoginActivity.this);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    new FacebookLoginRequest(BaseApplication.getAppContext(), new ResponseListener<ThirdPartyUserToken>() {

                        @Override
                        public void onResponse(ThirdPartyUserToken o) {
                            LoginActivity.this.handler.sendEmptyMessageDelayed(0, 100L);
                            if (o != null) {
                                // loginType is set only when a token arrives, just before
                                // handleThirdPartyToken reads it.
                                loginType = LOGIN_TYPE_FACEBOOK;
                                handleThirdPartyToken(o);
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            LoginActivity.this.handler.sendEmptyMessageDelayed(0, 100L);
                            showSnack(message);
                        }
                    }).facebookLogin(s);
                }

                // A cancelled Facebook flow shows nothing and leaves the screen as it was.
                @Override
                public void onCancel() {
                }

                @Override
                public void onError() {
                    showSnack(LoginActivity.this.getString(R.string.thirdpart_oauth_error));
                }
            });
        }
        if (agreementText != null) {
            AppConfigs configs = AppConfigManager.getInstance().getAppConfigs();
            // The two config URLs are formatted into the string, and HtmlLinks turns it into link
            // spans coloured text_color_666.
            String privacyprotocolandpolicy = getString(R.string.privacy_protocol_and_policy_login, configs.appParamList.h5protocol, configs.appParamList.h5policy);
            agreementText.setText(HtmlLinks.toLinkedText(privacyprotocolandpolicy, getResources().getColor(R.color.text_color_666)));
            // LinkMovementMethod is needed for taps on the spans to follow links; the transparent
            // highlight removes the tap background.
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            agreementText.setHighlightColor(0x00000000);
        }
    }

    /**
     * Pending message 0 is removed first, because a delayed one left by onResume or an earlier
     * attempt would otherwise dismiss the new dialog and cancel the new task moments after it
     * starts.
     */
    private void startXiaomiLogin() {
        hideKeyboard();
        handler.removeMessages(0);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        oauthTask = new XiaomiOAuthTask(this, xiaomiAppId, xiaomiRedirectUrl).execute();
    }

    /**
     * Only the focused input's window token is used, so nothing happens when neither field has
     * focus.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (null != accountInput && accountInput.hasFocus()) {
            inputManager.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        }

        if (null != passwordInput && passwordInput.hasFocus()) {
            inputManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        }
    }

    /**
     * The account text is classified into a login type; loginWithAccount rejects the value -1.
     */
    public void login(View view) {
        hideKeyboard();
        String accountStr = accountInput.getText().toString();
        loginWithAccount(accountStr, passwordInput.getText().toString(), AppUtils.classifyAccountName(accountStr));
    }

    /**
     * Same flow as login, but the type comes from AppUtils.checkEmailFormat instead of the general
     * classifier.
     */
    public void loginByEmail(View view) {
        hideKeyboard();
        String accountStr = accountInput.getText().toString();
        loginWithAccount(accountStr, passwordInput.getText().toString(), AppUtils.checkEmailFormat(accountStr));
    }

    /**
     * The Facebook helper sees every result first. Request code 1 is QuickLoginActivity and 2 is
     * BindAccountActivity; either returning RESULT_OK means the user signed in, so OK is passed on
     * and this screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookLoginHelper != null) {
            facebookLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 2 || requestCode == 1) && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().notifyUserInfoChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // ClickThrottle drops taps that follow the previous one too closely, so a double tap
        // cannot open two screens.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.regist_account: {
                // Register and reset share one activity, told apart by login_action 1 or 2.
                Bundle bundle = new Bundle();
                bundle.putInt("login_action", 1);
                AppHelper.startActivity(this, RegisterOrResetActivity.class, bundle);
                break;
            }
            case R.id.forget_password: {
                Bundle bundle = new Bundle();
                bundle.putInt("login_action", 2);
                AppHelper.startActivity(this, RegisterOrResetActivity.class, bundle);
                break;
            }
            case R.id.close: {
                this.onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and requestWindowFeature have to be applied before setContentView, because
        // requesting a feature after content is added throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setTranslucentStatus(getWindow(), true);
            StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
            StatusBarUtils.setLayoutFullScreen(getWindow(), true);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        userService = LoginManager.getInstance();
        snsManager = BaseApplication.from(this).getSnsManager();
        setContentView(R.layout.activity_login);

        try {
            // Without GET_META_DATA the returned metaData bundle is null.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            xiaomiRedirectUrl = appInfo.metaData.getString("XIAOMI_REDIRECT_URL");
            // the meta-data value carries a one-character prefix before the numeric app id
            String xiaomiAppIdWrap = appInfo.metaData.getString("XIAOMI_APPID");
            xiaomiAppId = xiaomiAppIdWrap.substring(1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        bindViews();

        // The WeChat callback posts its authorization code under this bus key, observed only while
        // this activity's lifecycle is active. The code is traded for a third-party token; the
        // progress view closes on error or completion, and a result whose isSuccess is false gets
        // no message.
        LiveDataBus.getInstance().with("wechat_login_success", String.class)
                .observe(this, code -> {
                    showCircleProgress();
                    addDisposable(ApiRequests.getThirdPartyToken(code).subscribe(result -> {
                        loginType = LOGIN_TYPE_WECHAT;
                        if (result.isSuccess()) {
                            handleThirdPartyToken(result.resultBodyObject);
                        }
                    }, throwable -> {
                        hideCircleProgress();
                        showSnack(throwable.getMessage());
                    }, () -> {
                        hideCircleProgress();
                    }));
                });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving the destroyed activity's window.
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loadingDialog != null) { // 预防授权回调失败
            // Returning from an external authorization screen with the dialog still up schedules
            // message 0 in five seconds, so the screen is not left blocked if no callback arrives.
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    public void quickLoginFacebook(View view) {
        if (facebookLoginHelper != null) {
            facebookLoginHelper.start();
        }
    }

    public void quickLoginPhone(View view) {
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(new Intent(this, QuickLoginActivity.class), 1);
    }

    public void quickLoginWeixin(View view) {
        // The result comes back through the wechat_login_success bus observed in onCreate.
        snsManager.weiXinLogin(this);
    }

    public void quickLoginXiaomi(View view) {
        startXiaomiLogin();
    }

    @Override
    public void handleMessage(Message msg) {
        // message 0 closes the loading dialog and cancels a running OAuth task
        if (msg.what == 0) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (oauthTask != null) {
                oauthTask.cancel(true);
                oauthTask = null;
            }
        }
    }

    /**
     * Checks run in order: a password under six characters is rejected before the account type is
     * looked at, so any account with "12345" shows the password message. Type -1 then shows the
     * unmatched-account message, and only after both pass is PasswordLoginRequest sent with
     * account, type and password.
     */
    private void loginWithAccount(String account, String password, int type) {
        if (password.length() < 6) {
            showSnack(getString(R.string.login_account_password_limit));
            return;
        }
        if (type == -1) {
            showSnack(getString(R.string.login_account_cant_match));
            return;
        }
        showCircleProgress();
        new PasswordLoginRequest(this, new ResponseListener<UserToken>() {
            @Override
            public void onResponse(UserToken userToken) {
                hideCircleProgress();
                onLoginSuccess(userToken);
            }

            @Override
            public void onError(int code, String message) {
                hideCircleProgress();
                showSnack(message);
            }
        }).loginWithPassword(account, type, password);
    }

    /**
     * Saves the token, starts the OTA checker, sets RESULT_OK and finishes 200 ms later through
     * the handler rather than at once.
     */
    public void onLoginSuccess(UserToken userToken) {
        userService.saveUserToken(userToken);
        userService.logout();
        new PlatformOtaChecker(LoginActivity.this).start();
        setResult(Activity.RESULT_OK);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);
    }

    public void handleThirdPartyToken(ThirdPartyUserToken userToken) {
        // A non-empty oauthRegistToken means the third-party account must be bound first:
        // BindAccountActivity gets loginType and the token under request code 2, and this screen
        // stays open until onActivityResult sees RESULT_OK. Otherwise the token is stored and the
        // screen finishes immediately.
        final String oauthRegistToken = userToken.oauthRegistToken;
        if (!TextUtils.isEmpty(oauthRegistToken)) {
            BindAccountActivity.start(LoginActivity.this, loginType, oauthRegistToken, 2);
        } else {
            userService.saveUserToken(userToken);
            userService.logout();
            new PlatformOtaChecker(LoginActivity.this).start();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
