/*
 * Lets the user set or change an account password by verifying a code sent to the mobile number or
 * email passed in the launching intent. onCreate restores that account from the intent or saved
 * state and reads the current user to choose the title and hint wording. It then calls initViews
 * to wire the fields, and every text change re-runs isInputValid to enable or disable submit. The
 * send-code button starts a 60-second countdown that keeps it disabled. Submit checks length and
 * match locally before showing a loading dialog and sending PasswordResetRequest, with mobile
 * taking precedence over email.
 */
package com.mibetro.midrive.app.ui.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.net.request.PasswordResetRequest;
import com.mibetro.midrive.app.net.request.SendVerifyCodeRequest;
import com.mibetro.midrive.app.service.AccountManager;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.activity.login.VerifyHelpActivity;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;

public class PasswordResetActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Intent and saved-state key for the mobile number; when it is non-empty it is used instead of
     * EXTRA_EMAIL for display and for both requests.
     */
    public static final String EXTRA_MOBILE = "mobile";
    public static final String EXTRA_EMAIL = "email";

    private TextView accountText;
    EditText verificationCodeEdit;
    TextView verificationButton;
    private EditText passwordEdit;
    private EditText passwordAgainEdit;

    private TextView verifyHelpButton;
    private TextView submitButton;

    private String mobile;
    private String email;


    /**
     * Read once in onCreate; a non-empty stored password selects the reset title and hint,
     * otherwise the set-password wording.
     */
    private DBAccountUser currentUser;

    /**
     * Only one loading dialog is kept: showLoadingWithMessage dismisses any previous one before
     * creating another, and dismissLoading clears the reference.
     */
    LoadingDialog progressDialog;

    /**
     * Enables submit only for a verification code of exactly 6 characters and non-empty password
     * fields, e.g. code 12345 keeps it disabled; minimum length and equality are checked later in
     * submitPasswordReset.
     */
    private boolean isInputValid() {
        return !(
                verificationCodeEdit.length() != 6 ||
                        passwordEdit.length() == 0 ||
                        passwordAgainEdit.length() == 0);
    }

    private void initViews() {
        accountText = (TextView) findViewById(R.id.account);
        verificationCodeEdit = (EditText) findViewById(R.id.verification_code);
        verificationButton = (TextView) findViewById(R.id.verification_button);
        passwordEdit = (EditText) findViewById(R.id.password);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordAgainEdit = (EditText) findViewById(R.id.password_agin);
        passwordAgainEdit.setTypeface(Typeface.DEFAULT);
        verifyHelpButton = (TextView) findViewById(R.id.verify_help);
        submitButton = (TextView) findViewById(R.id.submit);
        // Shows the mobile number when present, otherwise falls back to the email.
        if (!TextUtils.isEmpty(mobile)) {
            accountText.setText(mobile);
        } else {
            accountText.setText(email);
        }
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getPassWord())) {
            // 修改密码
            passwordEdit.setHint(getString(R.string.account_reset_password_hint));
        } else {
            // 设置密码
            passwordEdit.setHint(getString(R.string.account_regist_password_hint));
        }
        // All three inputs share this activity as watcher, so an edit in any of them re-evaluates
        // afterTextChanged.
        verificationCodeEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        passwordAgainEdit.addTextChangedListener(this);
        verificationButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        verifyHelpButton.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Recomputed from all three fields on every edit, whichever field changed.
        if (isInputValid()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void showLoading() {
        showLoadingWithMessage(null);
    }

    @Override
    public void showLoadingWithMessage(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new LoadingDialog(this);
        // The empty cancel listener means cancelling only closes the dialog.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    @Override
    public void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores a click that ClickGuard reports as too soon after the previous one, so a double
        // tap does not send two requests.
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }

        if (v.getId() == R.id.verification_button) {
            requestVerificationCode();
        } else if (v.getId() == R.id.submit) {
            // Raw text is passed through unchanged; length and match checks happen in
            // submitPasswordReset.
            String verificationCode = verificationCodeEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            String passwordAgain = passwordAgainEdit.getText().toString();
            submitPasswordReset(password, passwordAgain, verificationCode);

        } else if (v.getId() == R.id.verify_help) {
            ActivityNavigator.start(this, VerifyHelpActivity.class, null);
        }
    }

    VerifyCodeCountdown countdownTimer;

    /**
     * Drives the send-code button: disabled with a seconds label while ticking, re-enabled with
     * the send label on finish.
     */
    class VerifyCodeCountdown extends CountDownTimer {

        public VerifyCodeCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verificationButton.setEnabled(false);
            // Integer division truncates, e.g. 42500 ms remaining shows 42.
            verificationButton.setText(getString(R.string.account_verify_timer, "" + millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            verificationButton.setEnabled(true);
            verificationButton.setText(R.string.account_send_verify);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh launch reads the account from the intent; after recreation it comes from the
        // bundle written in onSaveInstanceState, which uses the same keys.
        if (savedInstanceState == null) {
            mobile = getIntent().getStringExtra(EXTRA_MOBILE);
            email = getIntent().getStringExtra(EXTRA_EMAIL);
        } else {
            mobile = savedInstanceState.getString(EXTRA_MOBILE);
            email = savedInstanceState.getString(EXTRA_EMAIL);
        }
        // 60000 ms total with a tick every 1000 ms; created once and restarted on each send
        // request.
        countdownTimer = new VerifyCodeCountdown(1000 * 60,1000);
        // Must be loaded before initViews, which uses it to pick the password hint.
        currentUser = AccountManager.getInstance(this).getCurrentUser();
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getPassWord())) {
            // 修改密码
            setTitle(getString(R.string.account_reset_password));
        } else {
            // 设置密码
            setTitle(getString(R.string.account_set_password));
        }
        // initViews looks up views by id, so it has to run after the layout is set.
        setContentView(R.layout.activity_password_reset);
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString(EXTRA_MOBILE, mobile);
        outState.putString(EXTRA_EMAIL, email);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_MOBILE, mobile);
        outState.putString(EXTRA_EMAIL, email);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating the button after the activity is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Hides the soft keyboard for whichever of the four views currently holds focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (accountText.hasFocus()) {
            imm.hideSoftInputFromWindow(accountText.getWindowToken(), 0);
        }
        if (verificationCodeEdit.hasFocus()) {
            imm.hideSoftInputFromWindow(verificationCodeEdit.getWindowToken(), 0);
        }
        if (passwordEdit.hasFocus()) {
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        }
        if (passwordAgainEdit.hasFocus()) {
            imm.hideSoftInputFromWindow(passwordAgainEdit.getWindowToken(), 0);
        }
    }

    public void requestVerificationCode() {
        // The countdown starts before the request is sent, disabling the button for 60 seconds.
        countdownTimer.start();
        SendVerifyCodeRequest request = new SendVerifyCodeRequest(PasswordResetActivity.this, new SendVerifyCodeCallback(this));
        if (!TextUtils.isEmpty(mobile)) {
            // The mobile path passes 2 as the second argument and the email path 1, the same split
            // used for PasswordResetRequest below.
            request.send(mobile, 2, 2);
        } else {
            request.send(email, 1, 2);
        }
    }

    private void submitPasswordReset(String password, String passwordAgin, String verifyCode) {
        // The keyboard is hidden before any validation toast or the loading dialog appears.
        hideKeyboard();
        // Rejects passwords under 6 characters, e.g. abc12 shows the limit toast and nothing is
        // sent.
        if (password.length() < 6) {
            showToast(getString(R.string.login_account_password_limit));
            return;
        }
        if (!password.equals(passwordAgin)) {
            showToast(getString(R.string.account_password_not_equals));
            return;
        }
        // Loading is shown only after both local checks pass; ResetPasswordCallback receives the
        // request's outcome.
        showLoading();
        PasswordResetRequest passwordResetRequest = new PasswordResetRequest(PasswordResetActivity.this, new ResetPasswordCallback(this));
        if (!TextUtils.isEmpty(mobile)) {
            passwordResetRequest.send(mobile, 2, password, verifyCode);
        } else {
            passwordResetRequest.send(email, 1, password, verifyCode);
        }
    }
}
