/*
 * Binds an email address or a phone number to the account named by the key token, using a
 * verification code sent to that address. bindType comes from the intent: TYPE_EMAIL accepts only
 * an email, 0 accepts either and routes by AppUtils.getAccountType, and any other value, including
 * TYPE_PHONE and the missing-extra default -1, makes the send and bind buttons do nothing. Every
 * click first re-reads both fields into account and verifyCode, which the send and bind methods
 * then use. Sending a code starts a 60-second countdown that locks the send button. onBindSuccess
 * stores the returned token, starts a user sync, opens MainActivity and finishes the login screens
 * together with this one.
 */
package com.mibetro.midrive.app.ui.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.request.account.EmailBindRequest;
import com.mibetro.midrive.app.request.account.PhoneBindRequest;
import com.mibetro.midrive.app.request.account.SendVerifyCodeRequest;
import com.mibetro.midrive.app.service.AccountDataRefresher;
import com.mibetro.midrive.app.service.UserSyncService;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.activity.MainActivity;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private static final String KEY_TOKEN = "keyToken";
    /**
     * Extra holding the bind mode, which is read into bindType, not bindEmailType.
     */
    private static final String KEY_BIND_EMAIL_TYPE = "bindEmailType";
    private String keyToken;
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_PHONE = 2;
    /**
     * Stays -1 until onCreate reads the extra, and remains -1 if the extra is absent.
     */
    private int bindType = -1;

    TextView loginButton;
    private TextView verifyHelpButton;
    EditText accountInput;
    EditText codeInput;
    TextView verifyButton;
    private TextView titleView;
    private TextView bindTipView;
    String bindValue;
    Integer bindEmailType;
    CodeCountDownTimer countDownTimer;
    private AccountDataRefresher tokenService;
    private String account;
    private String verifyCode;

    public static void start(Context context,String keyToken,int type) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra(KEY_TOKEN, keyToken);
        intent.putExtra(KEY_BIND_EMAIL_TYPE, type);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, String keyToken,int type) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra(KEY_TOKEN, keyToken);
        intent.putExtra(KEY_BIND_EMAIL_TYPE, type);
        // Request code 1 is what the launching activity will receive in onActivityResult.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        Intent intent = getIntent();
        if (intent != null) {
            keyToken = intent.getStringExtra(KEY_TOKEN);
            bindType = intent.getIntExtra(KEY_BIND_EMAIL_TYPE, -1);
        }
        hideToolbar();
        // Kept for onBindSuccess, which saves the new token through it.
        tokenService = AccountDataRefresher.getInstance(this);
        bindViews();
        // 60000 ms in total with a tick every 1000 ms; the timer starts only from a click, after
        // bindViews has assigned the views it updates.
        countDownTimer = new CodeCountDownTimer(60000, 1000);

    }

    @Override
    protected void onDestroy() {
        // Cancelled first so no pending tick updates views after the activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (accountInput.hasFocus()) {
            imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        }
        if (codeInput.hasFocus()) {
            imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
    }

    public void bindViews() {
        View backupView = findViewById(R.id.backup);
        if (backupView != null) {
            backupView.setOnClickListener(new BindBackListener(this));
        }
        accountInput = (EditText) findViewById(R.id.account);
        codeInput = (EditText) findViewById(R.id.verification_code);
        verifyButton = (TextView) findViewById(R.id.verification_button);
        loginButton = (TextView) findViewById(R.id.login_button);
        verifyHelpButton = (TextView) findViewById(R.id.verify_help);
        titleView = (TextView) findViewById(R.id.title);
        bindTipView = (TextView) findViewById(R.id.tv_bind_tip);
        // Only email mode changes the hint, button label and title; the other modes keep the
        // layout's texts.
        if (bindType == TYPE_EMAIL) {
            accountInput.setHint(R.string.bind_email_empty);
            loginButton.setText(R.string.submit);
            titleView.setText(R.string.bind_email_title);
        }
        accountInput.addTextChangedListener(new AccountTextWatcher(this));
        codeInput.addTextChangedListener(new CodeTextWatcher(this));
        loginButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        verifyHelpButton.setOnClickListener(this);

    }

    private void showAlert(int msgRes) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(getString(msgRes));
        confirmDialog.setNegativeButton(getString(R.string.cancel), new AlertCancelListener(this, confirmDialog));
        confirmDialog.setPositiveButton(getString(R.string.confirm), new AlertConfirmListener(this));
        confirmDialog.show();
    }

    private void sendEmailVerifyCode() {
        // The countdown starts before the request is sent, so the button locks as soon as it is
        // tapped.
        countDownTimer.start();
        SendVerifyCodeRequest request = new SendVerifyCodeRequest(this, new EmailBindCallback(this));
        request.send(account, 1, 3);
    }

    private void sendPhoneVerifyCode() {
        countDownTimer.start();
        SendVerifyCodeRequest request = new SendVerifyCodeRequest(this, new PhoneCodeCallback(this));
        request.send(account, 2, 11);
    }

    private void bindEmail() {
        EmailBindRequest request = new EmailBindRequest(this, new EmailCodeCallback(this));
        // The argument order here is account, key token, code, unlike bindPhone, which takes the
        // code before the token.
        request.send(account, keyToken, verifyCode);
    }

    private void bindPhone() {
        PhoneBindRequest request = new PhoneBindRequest(this, new PhoneBindCallback(this));
        // Takes account, code, key token in that order.
        request.send(account, verifyCode, keyToken);
    }

    @Override
    public void onClick(View v) {
        // Dashes are stripped before validation and sending. For example, "138-0000-0000" becomes
        // "13800000000". An email address is kept as typed.
        account = accountInput.getText().toString();
        account = AppUtils.getAccountType(account) == TYPE_EMAIL ? account : account.replaceAll("-", "");
        verifyCode = codeInput.getText().toString();
        // Both buttons share the parsed account and code from above, so the send and bind paths
        // see identical input.
        if (v.getId() == R.id.login_button) {
            hideKeyboard();
            // Email mode rejects anything getAccountType does not classify as an email, with a
            // toast and no request.
            if (TYPE_EMAIL == bindType) {
                if (AppUtils.getAccountType(account) != TYPE_EMAIL) {
                    showToast(getString(R.string.bind_email_illegal));
                    return;
                }
                showLoading();
                bindEmail();
            } else if (bindType == 0) {
                switch (AppUtils.getAccountType(account)) {
                    case TYPE_EMAIL:
                        showLoading();
                        bindEmail();
                        break;
                    case TYPE_PHONE:
                        showLoading();
                        bindPhone();
                        break;
                    default:
                        showToast(getString(R.string.bind_phone_or_email_illegal));
                }
            }
        } else if (v.getId() == R.id.verification_button) {
            if (TYPE_EMAIL == bindType) {
                // In email mode an empty field gets its own toast before the format check runs.
                if (TextUtils.isEmpty(account)) {
                    showToast(getString(R.string.bind_email_empty));
                    return;
                }
                if (AppUtils.getAccountType(account) != TYPE_EMAIL) {
                    showToast(getString(R.string.bind_email_illegal));
                    return;
                }
                sendEmailVerifyCode();
            } else if (bindType == 0) {
                switch (AppUtils.getAccountType(account)){
                    case TYPE_EMAIL:
                        sendEmailVerifyCode();
                        break;
                    case TYPE_PHONE:
                        sendPhoneVerifyCode();
                        break;
                    default:
                        showToast(getString(R.string.bind_phone_or_email_illegal));
                }
            }
        } else if (v.getId() == R.id.verify_help) {
            ActivityNavigator.start(this, VerifyHelpActivity.class, null);
        }

    }


    public void onBindSuccess(UserToken token) {
        // The token is saved before the sync starts and before MainActivity is opened.
        tokenService.saveUserToken(token);
        new UserSyncService(BindPhoneActivity.this).sync();
        ActivityNavigator.start(this, MainActivity.class, null);
        // Passes LoginActivity's class name to BaseProjectActivity.finishActivities, then finishes
        // this activity as well.
        BaseProjectActivity.finishActivities(BindPhoneActivity.this, true, LoginActivity.class.getName());
        BindPhoneActivity.this.finish();
    }


    /**
     * Inner class so each tick can update this activity's verify button and read its account
     * field.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verifyButton.setEnabled(false);
            // Whole seconds by integer division, so 59999 ms shows 59 and 999 ms shows 0.
            verifyButton.setText(getString(R.string.account_verify_timer, String.valueOf(millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            // After the countdown the button is re-enabled only if the account field has text; an
            // empty field keeps it disabled.
            if (accountInput.length() != 0) {
                verifyButton.setEnabled(true);
            } else {
                verifyButton.setEnabled(false);
            }
            verifyButton.setText(R.string.account_send_verify);
        }
    }
}
