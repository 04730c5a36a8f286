/*
 * Phone-number login with a verification code. Requesting a code starts a 60-second countdown that
 * disables the request button, and the number and code are then submitted through
 * MobileLoginRequest. Both requests go ahead only when AppUtils.classifyAccountName returns 2. On
 * success the token is saved through LoginManager and the screen finishes with RESULT_OK, which
 * LoginActivity handles under request code 1. showCircleProgress and hideCircleProgress share one
 * loadingDialog, and cancelling it closes the screen.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.request.MobileLoginRequest;
import com.mibetro.midrive.app.account.request.VerifyCodeRequest;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.upgrade.PlatformOtaChecker;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;

public class QuickLoginActivity extends BaseActivity implements View.OnClickListener {

    private View titleContent;
    private EditText accountInput;
    private EditText verificationCodeInput;
    private TextView verificationButton;
    private TextView loginButton;
    private TextView verifyHelpButton;
    private LoginManager userService;
    /**
     * Created in onCreate before bindViews and cancelled in onDestroy, so no tick updates views of
     * a destroyed screen.
     */
    private VerifyCountDownTimer countDownTimer;
    /**
     * At most one dialog at a time; null when none is showing.
     */
    LoadingDialog loadingDialog;

    private void bindViews() {
        titleContent = findViewById(R.id.title_content);
        accountInput = findViewById(R.id.account);
        verificationCodeInput = findViewById(R.id.verification_code);
        verificationButton = findViewById(R.id.verification_button);
        loginButton = findViewById(R.id.login_button);
        verifyHelpButton = findViewById(R.id.verify_help);
        View back = findViewById(R.id.backup);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The login button needs both fields non-empty. The request button's colour
                // follows whether a number is typed, but only while it is enabled, because during
                // the countdown onTick sets its colour.
                if (accountInput.length() == 0 || verificationCodeInput.length() == 0) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
                if (verificationButton.isEnabled()) {
                    verificationButton.setTextColor(getResources().getColor(accountInput.length() > 0 ? R.color.lightseagreen : R.color.text_color_999));
                }
            }
        });
        verificationCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (accountInput.length() == 0 || verificationCodeInput.length() == 0) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }

            }
        });

        loginButton.setOnClickListener(this);
        verificationButton.setOnClickListener(this);
        verifyHelpButton.setOnClickListener(this);
    }

    @Override
    public void hideCircleProgress() {
        // Clearing the field lets the next showCircleProgress start without a dialog to replace.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void showCircleProgress() {
        // Passing null shows the dialog without setting a message.
        showCircleProgress(null);
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the field holding focus releases the keyboard.
        if (accountInput.hasFocus()) {
            inputManager.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        }
        if (verificationCodeInput.hasFocus()) {
            inputManager.hideSoftInputFromWindow(verificationCodeInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeat taps are ignored before any field is read.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        String account = accountInput.getText().toString();
        String verificationCode = verificationCodeInput.getText().toString();

        if (v.getId() == R.id.login_button) {
            hideKeyboard();
            // Only classification 2 proceeds; any other value shows the not-matching message
            // without a request.
            if (AppUtils.classifyAccountName(account) == 2) {
                showCircleProgress();
                new MobileLoginRequest(this, new ResponseListener<UserToken>() {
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
                }).loginWithMobile(account, verificationCode);
            } else {
                showSnack(getString(R.string.login_quick_account_not_match));
            }
        } else if (v.getId() == R.id.verification_button) {
            // Empty input gets its own message before classification is attempted.
            if (TextUtils.isEmpty(account)) {
                showSnack(getString(R.string.login_quick_account_empty));
            } else if (AppUtils.classifyAccountName(account) == 2) {
                // The countdown starts before the request is sent; CountDownTimer calls onTick at
                // start, so the button disables at once and blocks repeat requests while it runs.
                countDownTimer.start();
                new VerifyCodeRequest(QuickLoginActivity.this, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String s) {
                        verificationCodeInput.requestFocus();
                        AppLog.logDebug(s);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // A failed request stops the countdown and restores the button as onFinish
                        // would, so the user can retry right away.
                        countDownTimer.cancel();
                        verificationButton.setEnabled(true);
                        verificationButton.setTextColor(getResources().getColor(accountInput.length() > 0 ? R.color.lightseagreen : R.color.text_color_999));
                        verificationButton.setText(R.string.account_send_verify);
                        showSnack(message);
                    }
                }).requestVerifyCode(account);
            } else {
                showSnack(getString(R.string.login_quick_account_not_match));
            }
        } else if (v.getId() == R.id.verify_help) {
            AppHelper.startActivity(this, VerifyHelpActivity.class, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        // 60,000 ms in total, with a tick every 1,000 ms.
        countDownTimer = new VerifyCountDownTimer(60000, 1000);
        userService = LoginManager.getInstance();
        setContentView(R.layout.activity_quick_login);
        bindViews();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }

    /**
     * Saves the token, starts the OTA checker and returns RESULT_OK; unlike LoginActivity, it
     * finishes immediately.
     */
    public void onLoginSuccess(UserToken userToken) {
        userService.saveUserToken(userToken);
        userService.logout();
        new PlatformOtaChecker(this).start();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showCircleProgress(String desc) {
        // Any showing dialog is dismissed first, so repeated calls never stack dialogs; if the
        // user cancels the new one, the activity finishes.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                QuickLoginActivity.this.finish();
            }
        });
        // A null or empty desc leaves the message unset.
        if (!TextUtils.isEmpty(desc)) {
            loadingDialog.setMessage(desc);
        }
        loadingDialog.show();
    }

    /**
     * An inner, non-static class, so its callbacks reach the activity's verification button and
     * account field directly.
     */
    class VerifyCountDownTimer extends CountDownTimer {

        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            verificationButton.setEnabled(true);
            verificationButton.setTextColor(getResources().getColor(accountInput.length() > 0 ? R.color.lightseagreen : R.color.text_color_999));
            verificationButton.setText(R.string.account_send_verify);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verificationButton.setEnabled(false);
            verificationButton.setTextColor(getResources().getColor(R.color.text_color_999));
            // Seconds left come from integer division: 59,400 ms remaining shows 59.
            verificationButton.setText(getString(R.string.account_verify_timer, millisUntilFinished / 1000 + ""));
        }
    }

}
