/*
 * Serves both account registration and password reset on one form. The mode is held in
 * loginAction, taken from EXTRA_LOGIN_ACTION or from saved state, and defaults to ACTION_REGISTER.
 * The activity watches its own four inputs and enables submit only when isFormValid passes.
 * Sending a code and submitting both check the account with phone or email matching, then send
 * SendVerifyCodeRequest, or RegisterRequest or PasswordResetRequest according to the mode, with
 * results reported through listener classes. A 60-second VerifyTimer locks the send button after
 * each send, and a global layout listener is attached in initViews and removed in onDestroy.
 */
package com.mibetro.midrive.app.ui.activity.login;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.net.request.PasswordResetRequest;
import com.mibetro.midrive.app.net.request.RegisterRequest;
import com.mibetro.midrive.app.net.request.SendVerifyCodeRequest;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;

public class RegisterOrResetActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    View titleContainer;
    TextView titleView;
    private EditText accountInput;
    EditText codeInput;
    TextView sendCodeButton;
    private EditText passwordInput;
    private EditText passwordAgainInput;
    private TextView verifyHelpButton;
    private TextView submitButton;
    /**
     * screenHeight holds the display height in pixels, measured in onCreate.
     */
    boolean keyboardVisible;
    int screenHeight;

    VerifyTimer verifyTimer;

    /**
     * Values for EXTRA_LOGIN_ACTION; any value other than ACTION_REGISTER takes the reset branches
     * in initViews and doSubmit.
     */
    public static final int ACTION_REGISTER = 1;
    public static final int ACTION_RESET = 2;
    public static final String EXTRA_LOGIN_ACTION = "login_action";


    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    ResultCallback resultCallback;

    int loginAction;
    LoadingDialog progressDialog;

    /**
     * The code must be exactly 6 characters, while the other fields only need to be non-empty; a
     * code of "12345" keeps submit disabled even with everything else filled. Password length and
     * equality are checked later, in doSubmit.
     */
    private boolean isFormValid() {
        return accountInput.length() != 0 && codeInput.length() == 6 && passwordInput.length() != 0 && passwordAgainInput.length() != 0;
    }


    private void initViews() {
        titleContainer = findViewById(R.id.title_content);
        titleView = (TextView) findViewById(R.id.title);
        accountInput = (EditText) findViewById(R.id.account);
        codeInput = (EditText) findViewById(R.id.verification_code);
        sendCodeButton = (TextView) findViewById(R.id.verification_button);
        passwordInput = (EditText) findViewById(R.id.password);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordAgainInput = (EditText) findViewById(R.id.password_agin);
        passwordAgainInput.setTypeface(Typeface.DEFAULT);
        verifyHelpButton = (TextView) findViewById(R.id.verify_help);
        submitButton = (TextView) findViewById(R.id.submit);
        View backupButton = findViewById(R.id.backup);
        if (backupButton != null) {
            backupButton.setOnClickListener(new RegisterBackListener(this));
        }
        // Only the title and the password hint differ between the two modes.
        if (loginAction == ACTION_REGISTER) {
            titleView.setText(getString(R.string.account_regist_account));
            passwordInput.setHint(getString(R.string.account_regist_password_hint));
        } else {
            titleView.setText(getString(R.string.account_reset_password));
            passwordInput.setHint(getString(R.string.account_reset_password_hint));
        }

        // This activity is the TextWatcher for all four fields, so any edit re-runs
        // afterTextChanged.
        accountInput.addTextChangedListener(this);
        codeInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        passwordAgainInput.addTextChangedListener(this);
        verifyHelpButton.setOnClickListener(this);
        resultCallback = new RegisterResultCallback(this);

        layoutListener = new RegisterLayoutListener(this);
        // Registered on the decor view's observer, the same one onDestroy removes it from.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Re-evaluated after every edit to any field; until the first edit, submit keeps whatever
        // enabled state the layout gives it.
        if (isFormValid()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * Callback type for request results; initViews stores a RegisterResultCallback in
     * resultCallback.
     */
    public interface ResultCallback {
        void onResult(boolean isRegist, int action);
    }

    @Override
    public void onClick(View view) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        // Only verify_help reaches this handler, since initViews sets this listener on no other
        // view.
        if (view.getId() == R.id.verify_help) {
            ActivityNavigator.start(this, VerifyHelpActivity.class, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleBar();
        // A fresh start reads the mode from the intent, and a recreation reads the copy saved in
        // onSaveInstanceState, so the mode survives recreation.
        if (savedInstanceState == null) {
            loginAction = getIntent().getIntExtra(EXTRA_LOGIN_ACTION, ACTION_REGISTER);
        } else {
            loginAction = savedInstanceState.getInt(EXTRA_LOGIN_ACTION, ACTION_REGISTER);
        }
        setContentView(R.layout.activity_register);
        // 60 s in total with 1 s ticks, the same lockout used by the quick-login screen.
        verifyTimer = new VerifyTimer(60 * 1000, 1000);
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getSize gives the display size in pixels; only the height is kept.
        wm.getDefaultDisplay().getSize(size);
        screenHeight = size.y;
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same decor view observer the listener was added to in initViews.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        verifyTimer.cancel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both overloads store the mode under the same key that onCreate reads back.
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_LOGIN_ACTION, loginAction);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt(EXTRA_LOGIN_ACTION, loginAction);
    }

    class VerifyTimer extends CountDownTimer {

        public VerifyTimer(long millisInFuture, long countDownInterval) {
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
            // Integer division drops the fraction, so 30999 ms left shows as 30.
            sendCodeButton.setText(getString(R.string.account_verify_timer, "" + millisUntilFinished / 1000));
        }
    }

    /**
     * The public (View) methods match the signature used by layout click attributes; the ByEmail
     * variants differ only in using email matching.
     */
    public void sendVerify(View view) {
        String account = accountInput.getText().toString();
        sendVerifyCode(account, AppUtils.matchPhoneAccount(account));
    }

    public void sendVerifyByEmail(View view) {
        String account = accountInput.getText().toString();
        sendVerifyCode(account, AppUtils.matchEmailAccount(account));
    }

    public void submit(View view) {
        String account = accountInput.getText().toString();
        String code = codeInput.getText().toString();
        String password = passwordInput.getText().toString();
        String passwordAgin = passwordAgainInput.getText().toString();
        doSubmit(account, AppUtils.matchPhoneAccount(account), password, passwordAgin, code);
    }

    public void submitByEmail(View view) {
        String account = accountInput.getText().toString();
        String code = codeInput.getText().toString();
        String password = passwordInput.getText().toString();
        String passwordAgin = passwordAgainInput.getText().toString();
        doSubmit(account, AppUtils.matchEmailAccount(account), password, passwordAgin, code);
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
        if (passwordInput.hasFocus()) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        }
        if (passwordAgainInput.hasFocus()) {
            imm.hideSoftInputFromWindow(passwordAgainInput.getWindowToken(), 0);
        }

    }

    /**
     * Checks run in order: empty account, then a -1 matcher result. Only after both pass does the
     * timer start and the request go out, carrying loginAction along with the account and its
     * type.
     */
    public void sendVerifyCode(String account, int phoneOrEmail) {
        if (TextUtils.isEmpty(account)) {
            showToast(getString(R.string.bind_phone_or_email));
            return;
        }
        if (phoneOrEmail == -1) {
            showToast(getString(R.string.login_account_cant_match));
            return;
        }
        verifyTimer.start();
        new SendVerifyCodeRequest(this, new RegisterSendCodeListener(this)).send(account, phoneOrEmail, loginAction);
    }

    @Override
    public void showProgressDialogWithMessage(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new LoadingDialog(this);
        progressDialog.setOnCancelListener(new RegisterCancelListener(this));
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Checks run in order: a password under 6 characters, then a mismatch with the repeat, then an
     * unmatched account; "abc12" typed twice fails on length before equality is checked.
     */
    private void doSubmit(String account, int phoneOrEmail, String password, String passwordAgin, String code) {
        hideKeyboard();
        if (password.length() < 6) {
            showToast(getString(R.string.login_account_password_limit));
            return;
        }
        if (!password.equals(passwordAgin)) {
            showToast(getString(R.string.account_password_not_equals));
            return;
        }
        if (phoneOrEmail == -1) {
            showToast(getString(R.string.login_account_cant_match));
            return;
        }
        showProgressDialog();
        // loginAction picks the request, and both requests receive the same account, type,
        // password and code.
        if (loginAction == ACTION_REGISTER) {
            new RegisterRequest(this, new RegisterListener(this)).register(account, phoneOrEmail, password, code);
        } else {
            new PasswordResetRequest(this, new ResetPasswordListener(this)).resetPassword(account, phoneOrEmail, password, code);
        }
    }
}
