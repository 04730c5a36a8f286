/*
 * Signs a user in with a phone number and a verification code. The send button checks the number,
 * starts a 60-second SendCodeTimer that locks the button, and sends QuickLoginCodeRequest. The
 * login button checks the number and sends QuickLoginRequest with the entered code. On success the
 * token is saved, a sync starts, MainActivity opens, and both LoginActivity and this screen are
 * finished. progressDialog is shared by the show and dismiss methods, and a new dialog replaces
 * any old one.
 */
package com.mibetro.midrive.app.ui.activity.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.net.request.QuickLoginCodeRequest;
import com.mibetro.midrive.app.net.request.QuickLoginRequest;
import com.mibetro.midrive.app.service.AccountDataRefresher;
import com.mibetro.midrive.app.service.UserSyncService;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.activity.MainActivity;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;

public class QuickLoginActivity extends BaseActivity implements View.OnClickListener {

    EditText accountInput;
    EditText codeInput;
    TextView sendCodeButton;
    TextView loginButton;

    private View titleContainer;
    private TextView verifyHelpButton;

    LoadingDialog progressDialog;
    /**
     * Created in onCreate before initViews, so a tap on the send button always finds it; cancelled
     * in onDestroy.
     */
    SendCodeTimer sendCodeTimer;

    private AccountDataRefresher userService;

    private void initViews() {
        titleContainer = findViewById(R.id.title_content);
        accountInput = (EditText) findViewById(R.id.account);
        codeInput = (EditText) findViewById(R.id.verification_code);
        sendCodeButton = (TextView) findViewById(R.id.verification_button);
        loginButton = (TextView) findViewById(R.id.login_button);
        verifyHelpButton = (TextView) findViewById(R.id.verify_help);
        View backupButton = findViewById(R.id.backup);
        if (backupButton != null) {
            backupButton.setOnClickListener(new QuickLoginBackListener(this));
        }
        // Unlike in LoginActivity, these views are not null-checked, so the layout must contain
        // every one of them.
        accountInput.addTextChangedListener(new QuickLoginAccountWatcher(this));
        codeInput.addTextChangedListener(new QuickLoginCodeWatcher(this));
        loginButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        verifyHelpButton.setOnClickListener(this);

    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        String account = accountInput.getText().toString();
        String verifyCode = codeInput.getText().toString();
        if (view.getId() == R.id.login_button) {
            hideKeyboard();
            // Only a matcher result of 2 is accepted here, while LoginActivity accepts anything
            // other than -1.
            if (AppUtils.matchPhoneAccount(account) != 2) {
                showToast(getString(R.string.login_quick_account_not_match));
                return;
            }
            showProgressDialog();
            new QuickLoginRequest(QuickLoginActivity.this, new QuickLoginListener(this)).login(account, verifyCode);

        } else if (view.getId() == R.id.verification_button) {

            // The empty check runs first, so an empty field gets its own message before the format
            // check.
            if (TextUtils.isEmpty(account)) {
                showToast(getString(R.string.login_quick_account_empty));
                return;
            }
            if (AppUtils.matchPhoneAccount(account) != 2) {
                showToast(getString(R.string.login_quick_account_not_match));
                return;
            }
            // The countdown starts before the request is sent and runs its full 60 s whatever the
            // request's outcome.
            sendCodeTimer.start();
            new QuickLoginCodeRequest(QuickLoginActivity.this, new QuickLoginSendCodeListener(this)).sendCode(account);
        } else if (view.getId() == R.id.verify_help) {
            ActivityNavigator.start(this, VerifyHelpActivity.class, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleBar();
        // A 60 * 1000 ms countdown with 1000 ms ticks, so the button shows falling seconds before
        // it re-enables.
        sendCodeTimer = new SendCodeTimer(60 * 1000, 1000);
        userService = AccountDataRefresher.getInstance(this);
        setContentView(R.layout.activity_quick_login);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick updates this screen's button after the activity is
        // destroyed.
        sendCodeTimer.cancel();
    }

    @Override
    public void showProgressDialog() {
        showProgressDialogWithMessage(null);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (accountInput.hasFocus()) {
            imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        }
        if (codeInput.hasFocus()) {
            imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
    }

    /**
     * An inner, non-static class because it updates sendCodeButton on the enclosing activity.
     */
    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(R.string.account_send_verify);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            // Integer division drops the fraction, so 59400 ms left shows as 59.
            sendCodeButton.setText(getString(R.string.account_verify_timer, "" + millisUntilFinished / 1000));
        }
    }

    public void onLoginSuccess(UserToken userToken) {
        userService.saveUserToken(userToken);
        new UserSyncService(QuickLoginActivity.this).sync();
        ActivityNavigator.start(this, MainActivity.class, null);
        // LoginActivity is also finished, looked up by its class name, before this screen
        // finishes.
        BaseProjectActivity.finishActivity(this, true, LoginActivity.class.getName());
        finish();
    }

    @Override
    public void showProgressDialogWithMessage(String message) {
        // Any dialog already showing is dismissed first, so repeated calls leave only one on
        // screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new LoadingDialog(this);
        // This dialog can be cancelled, and QuickLoginCancelListener receives the cancel.
        progressDialog.setOnCancelListener(new QuickLoginCancelListener(this));
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }
}
