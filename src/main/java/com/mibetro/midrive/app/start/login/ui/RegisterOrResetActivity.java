/*
 * Registers a new account or resets a password, with the mode taken from an int extra and restored
 * from saved state when the screen is recreated. The user types an account, a six-character
 * verification code and a password. Text watchers enable submit only when these look complete, and
 * a 60-second countdown spaces out code requests. Submitting checks password length and account
 * type, shows a loading dialog whose cancellation finishes the screen, then sends a register or
 * change-password request; on success the callback either stores the returned token or returns to
 * login. A global layout listener compares the visible window height with the screen height and
 * hides the title area while the soft keyboard is up.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.request.ChangePwdRequest;
import com.mibetro.midrive.app.account.request.RegisterRequest;
import com.mibetro.midrive.app.account.request.SendVerifyCodeRequest;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.text.links.HtmlLinks;
import com.mibetro.midrive.app.upgrade.PlatformOtaChecker;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;

/**
 * Serves as the TextWatcher for all three input fields and as the click listener for the help
 * link.
 */
public class RegisterOrResetActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Intent and saved-state key for the mode; initViews and doSubmit treat any value other than
     * ACTION_REGISTER as a password reset.
     */
    public static final String EXTRA_LOGIN_ACTION = "login_action";
    public static final int ACTION_REGISTER = 1;
    public static final int ACTION_RESET_PASSWORD = 2;
    /**
     * Key for a prefilled account. In reset mode a non-empty value locks the account field, and
     * after a successful reset a non-null value triggers a redirect to login.
     */
    public static final String EXTRA_LOGIN_ACCOUNT = "login_account";

    private EditText accountEdit;
    private EditText verificationCodeEdit;
    private TextView verificationButton;
    private EditText passwordEdit;
    private ImageView passwordVisibleView;
    private TextView submitButton;
    /**
     * Replaced on every showCircleProgress call and set to null by hideCircleProgress, so at most
     * one dialog is tracked.
     */
    LoadingDialog progressDialog;
    private VerifyCountDownTimer countDownTimer;
    private int loginAction;
    private String account;
    private KeyboardVisibilityListener keyboardListener;
    /**
     * Display height in pixels, measured in onCreate before initViews; the keyboard check compares
     * the visible frame against it.
     */
    private int screenHeight;
    /**
     * Last keyboard state reported, so the listener fires only when the state flips.
     */
    private boolean keyboardVisible;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private View titleContent;
    private TextView titleView;
    private TextView verifyHelpView;
    private TextView agreementView;

    /**
     * Example: account "a" with code "12345" fails because the code must be exactly 6 characters.
     * A one-character password passes here; the 6-character minimum is enforced only in doSubmit.
     */
    private boolean isInputValid() {
        return !(accountEdit.length() == 0
                || verificationCodeEdit.length() != 6
                || passwordEdit.length() == 0);
    }

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible, int keyboardHeight);
    }

    /**
     * Must run after setContentView and after loginAction and account are set, because it looks up
     * views and branches on both fields.
     */
    private void initViews() {
        titleContent = findViewById(R.id.title_content);
        titleView = findViewById(R.id.title);
        accountEdit = findViewById(R.id.account);
        verificationCodeEdit = findViewById(R.id.verification_code);
        verificationButton = findViewById(R.id.verification_button);
        passwordEdit = findViewById(R.id.password);
        passwordVisibleView = findViewById(R.id.password_visible);
        // set font style to regular
        passwordEdit.setTypeface(Typeface.DEFAULT);
        verifyHelpView = findViewById(R.id.verify_help);
        submitButton = findViewById(R.id.submit);
        agreementView = findViewById(R.id.agreement_and_privacy);

        // The back control is null-checked, so a layout without it still works.
        View backupView = findViewById(R.id.backup);
        if(backupView != null){
            backupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        if (loginAction == ACTION_REGISTER) {
            titleView.setText(getString(R.string.account_regist_account));
            passwordEdit.setHint(getString(R.string.account_regist_password_hint));
            if (agreementView != null) {
                // The agreement text fills two config URL values into a string resource and turns
                // them into clickable links; a highlight color of 0 makes the tap highlight
                // transparent.
                AppConfigs configs = AppConfigManager.getInstance().getAppConfigs();
                String text = getString(R.string.privacy_protocol_and_policy_login,
                        configs.appParamList.h5protocol,
                        configs.appParamList.h5policy);
                agreementView.setText(HtmlLinks.toLinkedText(text, getResources().getColor(R.color.text_color_666)));
                agreementView.setMovementMethod(LinkMovementMethod.getInstance());
                agreementView.setHighlightColor(0);
                agreementView.setVisibility(View.VISIBLE);
            }
        } else {
            titleView.setText(getString(R.string.account_reset_password));
            passwordEdit.setHint(getString(R.string.account_reset_password_hint));
            if (agreementView != null) {
                agreementView.setVisibility(View.GONE);
            }
            // A known account is prefilled and locked. The send button's color is set by hand
            // because the text watcher is attached only further down, so setText here does not
            // reach afterTextChanged.
            if (!TextUtils.isEmpty(account)) {
                accountEdit.setText(account);
                accountEdit.setEnabled(false);
                verificationButton.setTextColor(accountEdit.length() <= 0 ? getResources().getColor(R.color.text_color_999) : getResources().getColor(R.color.lightseagreen));
            }
        }
        // Watchers are attached after the prefill, so the submit button's enabled state is
        // computed only on the first edit.
        accountEdit.addTextChangedListener(this);
        verificationCodeEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        verifyHelpView.setOnClickListener(this);
        if (null != passwordVisibleView) {
            // The selected state tracks the toggle so the icon can reflect whether the password is
            // shown.
            passwordVisibleView.setOnClickListener(v -> {
                AppUtils.togglePasswordVisibility(passwordEdit);
                v.setSelected(!v.isSelected());
            });
        }

        // Hides the title block while the keyboard is visible and restores it when the keyboard is
        // gone.
        keyboardListener = (isVisible, keyboardHeight) -> {
            if (isVisible) {
                titleContent.setVisibility(View.GONE);
            } else {
                titleContent.setVisibility(View.VISIBLE);
            }
        };
        globalLayoutListener = () -> {
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Example: screenHeight 1920 gives a threshold of 640; a visible frame 1100 tall
            // leaves a difference of 820, which counts as keyboard shown.
            int heightDifference = screenHeight - (rect.bottom - rect.top);
            boolean isVisible = heightDifference > screenHeight / 3;

            //为了只监听一次软键盘显示状态改变事件
            if ((keyboardVisible && !isVisible) || (!keyboardVisible && isVisible)) {
                keyboardVisible = isVisible;
                keyboardListener.onKeyboardVisibilityChanged(keyboardVisible, heightDifference);
            }
        };
        // Registered on the decor view and removed in onDestroy.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void hideCircleProgress() {
        // The null check makes repeated calls no-ops.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void showCircleProgress() {
        showCircleProgress(null);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each field is checked, and only a focused one passes its window token to hide the
        // keyboard.
        if (accountEdit.hasFocus()) {
            imm.hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
        }
        if (verificationCodeEdit.hasFocus()) {
            imm.hideSoftInputFromWindow(verificationCodeEdit.getWindowToken(), 0);
        }
        if (passwordEdit.hasFocus()) {
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isInputValid()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
        // While the countdown has disabled the button, its grey color is left alone; otherwise it
        // is grey when the account is empty and green when it is not.
        if (verificationButton.isEnabled()) {
            verificationButton.setTextColor(accountEdit.length() <= 0 ? getResources().getColor(R.color.text_color_999) : getResources().getColor(R.color.lightseagreen));
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before dispatch.
        if(ClickThrottle.isFastClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.verify_help:
                AppHelper.startActivity(this, VerifyHelpActivity.class, null);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        // A fresh launch reads the intent; a recreation reads the bundle written by
        // onSaveInstanceState. Both default to registration.
        if (savedInstanceState == null) {
            loginAction = getIntent().getIntExtra(EXTRA_LOGIN_ACTION, ACTION_REGISTER);
            account = getIntent().getStringExtra(EXTRA_LOGIN_ACCOUNT);
        } else {
            loginAction = savedInstanceState.getInt(EXTRA_LOGIN_ACTION, ACTION_REGISTER);
            account = savedInstanceState.getString(EXTRA_LOGIN_ACCOUNT);
        }
        setContentView(R.layout.activity_register);
        // 60 seconds in total, ticking once per second.
        countDownTimer = new VerifyCountDownTimer(60000, 1000);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        screenHeight = size.y;
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener and cancelling the timer stops their callbacks from touching this
        // screen's views after it is destroyed.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        countDownTimer.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_LOGIN_ACTION, loginAction);
        outState.putString(EXTRA_LOGIN_ACCOUNT, account);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt(EXTRA_LOGIN_ACTION, loginAction);
        outState.putString(EXTRA_LOGIN_ACCOUNT, account);
    }

    public void sendVerify(View view) {
        String account = accountEdit.getText().toString();
        // classifyAccountName supplies the account type; sendVerifyCode rejects a result of -1.
        sendVerifyCode(account, AppUtils.classifyAccountName(account));
    }

    public void sendVerifyByEmail(View view) {
        String email = accountEdit.getText().toString();
        // Email-only variant; the result of checkEmailFormat is used as the account type, so the
        // same -1 rejection applies.
        sendVerifyCode(email, AppUtils.checkEmailFormat(email));
    }

    public void submit(View view) {
        String account = accountEdit.getText().toString();
        String verificationCode = verificationCodeEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        doSubmit(account, AppUtils.classifyAccountName(account), password, verificationCode);
    }

    public void submitByEmail(View view) {
        String email = accountEdit.getText().toString();
        String verificationCode = verificationCodeEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        doSubmit(email, AppUtils.checkEmailFormat(email), password, verificationCode);
    }

    /**
     * After validation the countdown starts before the request is sent, so the button is disabled
     * from the first tick whatever the server replies. loginAction is passed so the request
     * carries the mode.
     */
    public void sendVerifyCode(String account, int accountType) {
        if (TextUtils.isEmpty(account)) {
            showSnack(getString(R.string.bind_phone_or_email));
            return;
        }
        if (accountType == -1) {
            showSnack(getString(R.string.login_account_cant_match));
            return;
        }
        countDownTimer.start();
        SendVerifyCodeRequest request = new SendVerifyCodeRequest(this, new ResponseListener<String>() {
            @Override
            public void onResponse(String msg) {
                // On success, focus moves to the code field and the countdown keeps running.
                verificationCodeEdit.requestFocus();
                AppLog.logDebug(msg);
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Cancelling a CountDownTimer does not call onFinish, so the button's enabled
                // state, color and label are restored here by hand.
                countDownTimer.cancel();
                verificationButton.setEnabled(true);
                verificationButton.setTextColor(accountEdit.length() <= 0 ? getResources().getColor(R.color.text_color_999) : getResources().getColor(R.color.lightseagreen));
                verificationButton.setText(R.string.account_send_verify);
                showSnack(msg);
            }
        });
        request.sendVerifyCode(account, accountType, loginAction);
    }

    @Override
    public void showCircleProgress(String message) {
        // Any dialog already shown is dismissed first, so only one is tracked.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new LoadingDialog(this);
        // Cancelling the dialog closes the whole screen, not only the dialog.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        if (!TextUtils.isEmpty(message))
            progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Order: hide the keyboard, then require a password of at least 6 characters ("abc12" is
     * rejected), then a matched account type, and only then show progress and send.
     */
    private void doSubmit(String account, int accountType, String password, String verificationCode) {
        hideKeyboard();
        if (password.length() < 6) {
            showSnack(getString(R.string.login_account_password_limit));
            return;
        }
        if (accountType == -1) {
            showSnack(getString(R.string.login_account_cant_match));
            return;
        }
        showCircleProgress();
        if (loginAction == ACTION_REGISTER) {
            RegisterRequest request = new RegisterRequest(this, new ResponseListener<UserToken>() {
                @Override
                public void onResponse(UserToken userToken) {
                    hideCircleProgress();
                    showSnack(getString(R.string.account_register_success));
                    onLoginSuccess(userToken);
                    // After the token is handled, finishActivities is called with LoginActivity's
                    // class name.
                    BaseProjectActivity.finishActivities(RegisterOrResetActivity.this, true, LoginActivity.class.getName());
                }

                @Override
                public void onError(int errorCode, String msg) {
                    hideCircleProgress();
                    showSnack(msg);
                }
            });

            request.register(account, accountType, password, verificationCode);
        } else {
            ChangePwdRequest request = new ChangePwdRequest(this, new ResponseListener<String>() {
                @Override
                public void onResponse(String msg) {
                    hideCircleProgress();
                    showSnack(getString(R.string.account_reset_password_success));
                    // The screen finishes first; it returns to login only when it was launched
                    // with a prefilled account.
                    finish();
                    if (RegisterOrResetActivity.this.account != null) {
                        LoginManager.getInstance().redirectToLogin();
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    hideCircleProgress();
                    showSnack(msg);
                }
            });

            request.changePassword(account, accountType, password, verificationCode);
        }
    }

    /**
     * Saves the returned token through LoginManager, then calls its logout, starts a
     * PlatformOtaChecker, and finishes this screen 200 ms later through the inherited handler.
     */
    public void onLoginSuccess(UserToken userToken) {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.saveUserToken(userToken);
        loginManager.logout();

        //升级
        new PlatformOtaChecker(this).start();

        handler.postDelayed(this::finish, 200);
    }

    /**
     * Inner class, because each tick and the finish update this activity's send button.
     */
    class VerifyCountDownTimer extends CountDownTimer {


        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end the button is enabled again, with its color based on whether the account
            // field has text.
            verificationButton.setEnabled(true);
            verificationButton.setTextColor(accountEdit.length() <= 0 ? getResources().getColor(R.color.text_color_999) : getResources().getColor(R.color.lightseagreen));
            verificationButton.setText(R.string.account_send_verify);
        }

        @Override
        public void onTick(long l) {
            AppLog.logDebug("ssss", "  " + l);
            verificationButton.setEnabled(false);
            verificationButton.setTextColor(getResources().getColor(R.color.text_color_999));
            // Integer division truncates: 59,998 ms remaining shows as 59.
            verificationButton.setText(getString(R.string.account_verify_timer, "" + l / 1000));
        }
    }
}
