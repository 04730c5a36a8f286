/*
 * Runs the sign-in screen: password login by phone or email, Xiaomi OAuth (plain, or quick through
 * phone binding), Facebook, and a phone-code screen, plus links to register or reset a password.
 * Password login checks the input, then hands an AccountLoginRequest a listener. Xiaomi login runs
 * XiaomiLoginTask, which fetches an access token off the main thread and passes it to a login
 * request. Success callbacks save the token through AccountDataRefresher, start a UserSyncService
 * sync, open MainActivity and finish. The LoadingDialog and the loginTask field are shared Xiaomi
 * state that handleMessage clears when MSG_DISMISS_PROGRESS arrives.
 */
package com.mibetro.midrive.app.ui.activity.login;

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
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.net.request.AccountLoginRequest;
import com.mibetro.midrive.app.net.request.PhoneBindRequest;
import com.mibetro.midrive.app.net.request.XiaomiLoginRequest;
import com.mibetro.midrive.app.service.AccountDataRefresher;
import com.mibetro.midrive.app.service.UserSyncService;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.activity.MainActivity;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.WindowStyleUtils;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    EditText accountInput;
    EditText passwordInput;
    View loginButton;
    private View loginByMiButton;
    private View registerAccountButton;
    private View forgetPasswordButton;
    private View facebookLoginButton;

    /**
     * Created only when the Facebook button exists in the layout, so it can stay null;
     * onActivityResult skips forwarding in that case.
     */
    private CallbackManager facebookCallbackManager;
    private AccountDataRefresher userService;
    /**
     * redirectUrl and appId are read from manifest meta-data in onCreate and stay null if the
     * package lookup fails.
     */
    private String redirectUrl;
    private String appId;

    /**
     * The Message.what value that makes handleMessage close the progress dialog and cancel the
     * Xiaomi task.
     */
    private final static int MSG_DISMISS_PROGRESS = 0;
    /**
     * Request code for QuickLoginActivity; a RESULT_OK returned with it finishes this screen.
     */
    private final static int REQUEST_QUICK_LOGIN = 1;

    /**
     * Set by startXiaomiLogin and cleared by handleMessage; onResume uses a non-null value to
     * schedule a dismissal.
     */
    LoadingDialog progressDialog;

    private void initViews() {
        accountInput = (EditText) findViewById(R.id.account);
        passwordInput = (EditText) findViewById(R.id.password);
        loginButton = findViewById(R.id.login_button);
        loginByMiButton = findViewById(R.id.login_by_mi_button);
        registerAccountButton = findViewById(R.id.regist_account);
        forgetPasswordButton = findViewById(R.id.forget_password);
        facebookLoginButton = findViewById(R.id.fb_login_button);

        // Each view is null-checked, so a layout without a given control still works and that
        // control simply gets no listener.
        if (accountInput != null) {
            accountInput.addTextChangedListener(new LoginAccountWatcher(this));
        }

        if (passwordInput != null) {
            passwordInput.setTypeface(Typeface.DEFAULT);
            passwordInput.addTextChangedListener(new LoginPasswordWatcher(this));
        }

        if (loginByMiButton != null) {
            loginByMiButton.setOnClickListener(this);
        }

        if (registerAccountButton != null) {
            registerAccountButton.setOnClickListener(this);
        }

        if (forgetPasswordButton != null) {
            forgetPasswordButton.setOnClickListener(this);
        }


        if (facebookLoginButton != null) {
            // The callback is registered on LoginManager's shared instance, so a login started by
            // quickLoginFacebook reaches LoginFacebookCallback once onActivityResult forwards the
            // result.
            facebookCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(facebookCallbackManager, new LoginFacebookCallback(this));
        }
    }

    /**
     * Shared entry for both Xiaomi buttons: quick=true later routes the token to PhoneBindRequest,
     * false to XiaomiLoginRequest.
     */
    private void startXiaomiLogin(boolean quick) {
        hideKeyboard();
        // Drops a pending dismiss left by an earlier attempt, such as the 5-second one from
        // onResume, so it cannot close the new dialog or cancel the new task.
        handler.removeMessages(MSG_DISMISS_PROGRESS);
        progressDialog = new LoadingDialog(this);
        // The dialog is not cancelable, so only handleMessage closes it: 100 ms after an OAuth
        // failure, or 5 s after the activity resumes.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The task is kept so handleMessage can cancel it when the dialog goes away.
        loginTask = new XiaomiLoginTask(this, appId, redirectUrl, quick).execute();
    }

    /**
     * A static class holding a WeakReference, so a running task does not keep the activity alive
     * after it closes.
     */
    static class XiaomiLoginTask extends AsyncTask<Void, Integer, XiaomiOAuthResults> {

        WeakReference<LoginActivity> activityRef;
        private String appId;
        private String redirectUrl;
        private boolean quickLogin = false;


        private XiaomiLoginTask(LoginActivity loginActivity, String xiaomiAppId, String xiaomiRedirectUrl, boolean quickLogin) {
            activityRef = new WeakReference<>(loginActivity);
            appId = xiaomiAppId;
            redirectUrl = xiaomiRedirectUrl;
            this.quickLogin = quickLogin;
        }

        @Override
        protected XiaomiOAuthResults doInBackground(Void... voids) {
            // Returns null when the activity is gone or finishing, because starting OAuth needs a
            // live activity.
            LoginActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            // appId must be a decimal string; Long.parseLong runs on the value after onCreate
            // stripped its prefix.
            XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                    .setAppId(Long.parseLong(appId))
                    .setRedirectUrl(redirectUrl)
                    .setScope(new int[]{3, 1})
                    .startGetAccessToken(activity);
            try {
                // getResult blocks until the OAuth flow ends, which is why it runs in
                // doInBackground; I/O errors, cancellation and auth errors all become a null
                // result.
                return future.getResult();
            } catch (IOException | OperationCanceledException | XMAuthericationException ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(XiaomiOAuthResults xiaomiOAuthResults) {
            super.onPostExecute(xiaomiOAuthResults);

            LoginActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // A null result and an error-bearing result are handled alike: the dialog is dismissed
            // after 100 ms and an error toast is shown.
            if (null == xiaomiOAuthResults || xiaomiOAuthResults.hasError()) {
                activity.handler.sendEmptyMessageDelayed(MSG_DISMISS_PROGRESS, 100l);
                activity.showToast(activity.getString(R.string.thirdpart_oauth_error));
                return;
            }
            // The listener receives both this task and the activity so it can report how the token
            // login ended.
            XiaomiLoginListener thirdPartListener = new XiaomiLoginListener(this, activity);
            if (this.quickLogin) {
                new PhoneBindRequest(BaseApplication.getInstance(), thirdPartListener).loginWithToken(xiaomiOAuthResults.getAccessToken());
            } else {
                new XiaomiLoginRequest(BaseApplication.getInstance(), thirdPartListener).loginWithToken(xiaomiOAuthResults.getAccessToken());
            }

        }
    }

    /**
     * The AsyncTask returned by execute(); handleMessage cancels it and clears the field.
     */
    private AsyncTask loginTask;

    /**
     * Has the public (View) signature that a layout onClick attribute needs. It uses phone
     * matching, while loginByEmail applies the same checks with email matching.
     */
    public void login(View view) {
        hideKeyboard();
        String account = accountInput.getText().toString();
        loginWithAccount(account, passwordInput.getText().toString(), AppUtils.matchPhoneAccount(account));
    }

    public void loginByEmail(View view) {
        hideKeyboard();
        String account = accountInput.getText().toString();
        loginWithAccount(account, passwordInput.getText().toString(), AppUtils.matchEmailAccount(account));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook sees every result first, so its SDK can complete a login started by
        // quickLoginFacebook.
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from QuickLoginActivity means the user is signed in, so this screen
        // closes.
        if (REQUEST_QUICK_LOGIN == requestCode && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that ClickGuard reports as too fast are ignored, so a double tap cannot start two
        // logins or open two screens.
        if (ClickGuard.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.login_by_mi_button:
                startXiaomiLogin(false);
                break;
            case R.id.regist_account:
                Bundle bundle = new Bundle();
                // RegisterOrResetActivity picks its mode from EXTRA_LOGIN_ACTION; this branch
                // opens registration and the next one opens password reset.
                bundle.putInt(RegisterOrResetActivity.EXTRA_LOGIN_ACTION, RegisterOrResetActivity.ACTION_REGISTER);
                ActivityNavigator.start(this, RegisterOrResetActivity.class, bundle);
                break;
            case R.id.forget_password:
                Bundle forgetPassword = new Bundle();
                forgetPassword.putInt(RegisterOrResetActivity.EXTRA_LOGIN_ACTION, RegisterOrResetActivity.ACTION_RESET);
                ActivityNavigator.start(this, RegisterOrResetActivity.class, forgetPassword);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window styling runs before super.onCreate and before any content is set, because
        // requestWindowFeature must come before content is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowStyleUtils.setTranslucentStatusBar(getWindow(), true);
            WindowStyleUtils.setFullScreenLayout(getWindow(), true);
            WindowStyleUtils.setStatusBarDarkFont(getWindow(), true);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        userService = AccountDataRefresher.getInstance(this);
        // A token that is already saved skips this screen and opens MainActivity; the return keeps
        // the layout and views from being set up for a finishing activity.
        if (userService.getUserToken() != null) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        setContentLayout(R.layout.activity_login);


        try {
            // metaData is filled only when GET_META_DATA is passed.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            redirectUrl = appInfo.metaData.getString("XIAOMI_REDIRECT_URL");
            // the stored app id carries a one-character prefix
            appId = appInfo.metaData.getString("XIAOMI_APPID").substring(1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // If a Xiaomi dialog is still showing when the activity comes back to the foreground, for
        // example after the OAuth screen, the dialog is dismissed and the task cancelled 5000 ms
        // (5 * 1000) later.
        super.onResume();
        if (progressDialog != null) {
            handler.sendEmptyMessageDelayed(MSG_DISMISS_PROGRESS, 5 * 1000);
        }
    }

    public void quickLoginFacebook(View view) {
        LoginManager loginManager = LoginManager.getInstance();
        // Logging out first clears any cached Facebook session before a fresh login starts.
        loginManager.logOut();
        loginManager.logInWithReadPermissions(this, null);
    }

    public void quickLoginPhone(View view) {
        Intent i = new Intent(this, QuickLoginActivity.class);
        // Started for a result so onActivityResult can close this screen when the quick login
        // returns RESULT_OK.
        startActivityForResult(i, REQUEST_QUICK_LOGIN);
    }

    public void quickLoginWeixin(View view) {

    }


    public void quickLoginXiaomi(View view) {
        startXiaomiLogin(true);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden through whichever field has focus; if neither field has focus,
        // nothing is hidden.
        if (accountInput != null && accountInput.hasFocus()) {
            imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        }
        if (passwordInput != null && passwordInput.hasFocus()) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Both pieces of Xiaomi login state are cleared together; each is null-checked, so a
        // repeated message does nothing.
        if (msg.what == MSG_DISMISS_PROGRESS) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (loginTask != null) {
                // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no
                // toast or login request follows.
                loginTask.cancel(true);
                loginTask = null;
            }
        }
    }

    public static void startLogin(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    private void loginWithAccount(String account, String password, int phoneOrEmail) {
        // Checks run in order, so a 5-character password such as "abc12" shows the length toast
        // even when the account would not match; a matcher result of -1 is then rejected as an
        // unmatched account.
        if (password.length() < 6) {
            showToast(getString(R.string.login_account_password_limit));
            return;
        }
        if (phoneOrEmail == -1) {
            showToast(getString(R.string.login_account_cant_match));
            return;
        }
        showProgressDialog();
        // The matcher result is passed unchanged as the request's account type.
        new AccountLoginRequest(this, new LoginAccountListener(this)).login(account, phoneOrEmail, password);
    }

    /**
     * The token is saved before the sync and navigation, so a later onCreate of this screen goes
     * straight to MainActivity.
     */
    public void onLoginSuccess(UserToken userToken) {
        userService.saveUserToken(userToken);
        new UserSyncService(this).sync();
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void onThirdPartyLoginSuccess(ThirdPartyUserToken result) {
        final String oauthRegistToken = result.oauthRegistToken;
        // A non-empty oauthRegistToken sends the user to BindPhoneActivity and keeps this screen
        // open; only an empty one counts as a finished login and is saved.
        if (!TextUtils.isEmpty(oauthRegistToken)) {
            BindPhoneActivity.start((Context) this, oauthRegistToken, 1);
        } else {
            userService.saveUserToken(result);
            new UserSyncService(this).sync();
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
