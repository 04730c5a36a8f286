/*
 * Lets a user bind a new phone number or email address by requesting a verification code and then
 * submitting it with the account. The mode comes from the launching intent or from saved state,
 * and it sets the hints and the title. Clicks go through onClick, which reads the account text and
 * hands it to requestVerifyCode or bindAccount. Each of those checks the value with
 * AppUtils.classifyAccountName before sending a request. A shared ResendTimer keeps the send
 * button disabled while a code is pending, two text watchers gate the submit button, and a
 * successful bind returns RESULT_OK to the caller.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.request.EmailChangeRequest;
import com.mibetro.midrive.app.account.request.MobileChangeRequest;
import com.mibetro.midrive.app.account.request.SendVerifyCodeRequest;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.ui.view.MessageDialog;

public class ChangeAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both mode constants travel under EXTRA_TYPE, in the launch intent and in the saved instance
     * state.
     */
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_EMAIL = 1;
    public static final String EXTRA_TYPE = "type";

    /**
     * Created in onCreate, started by requestVerifyCode, and cancelled by that request's error
     * handler and by onDestroy.
     */
    private ResendTimer resendTimer;

    private EditText accountInput;
    private EditText codeInput;
    private TextView sendCodeButton;
    private TextView submitButton;
    private TextView verifyHelpView;

    /**
     * Any value other than TYPE_EMAIL gets the phone hint and title in initViews.
     */
    private int accountType;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // Saved state takes precedence, so a recreated screen keeps its mode; a missing intent
        // extra falls back to phone.
        if (savedInstanceState != null) {
            accountType = savedInstanceState.getInt(EXTRA_TYPE);
        } else {
            accountType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_PHONE);
        }
        hideTitleBar();
        // accountType must already be set here because initViews picks the hints and titles from
        // it.
        initViews();
        // Runs for 60,000 ms with a tick every 1,000 ms, so the send button counts down roughly
        // one second at a time.
        resendTimer = new ResendTimer(60 * 1000, 1000);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TYPE, accountType);
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks, which would otherwise keep updating the button after the screen is
        // gone.
        resendTimer.cancel();
        super.onDestroy();
    }

    class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Once the countdown ends, the button is re-enabled only if an account has been typed;
            // otherwise it stays grey and disabled.
            if (accountInput.length() != 0) {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(getResources().getColor(R.color.lightseagreen));
            } else {
                sendCodeButton.setEnabled(false);
                sendCodeButton.setTextColor(getResources().getColor(R.color.text_color_999));
            }
            sendCodeButton.setText(R.string.account_send_verify);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(getResources().getColor(R.color.text_color_999));
            // Integer division truncates, so 4,999 ms remaining shows as 4.
            sendCodeButton.setText(getString(R.string.account_verify_timer, (millisUntilFinished / 1000) + ""));
        }
    }

    public void initViews() {
        View backView = findViewById(R.id.backup);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        accountInput = (EditText) findViewById(R.id.account);
        codeInput = (EditText) findViewById(R.id.verification_code);
        sendCodeButton = (TextView) findViewById(R.id.verification_button);
        submitButton = (TextView) findViewById(R.id.login_button);
        verifyHelpView = (TextView) findViewById(R.id.verify_help);
        titleView = (TextView) findViewById(R.id.title);
        if (accountType == TYPE_EMAIL) {
            accountInput.setHint(R.string.bind_email_empty);
            submitButton.setText(R.string.submit);
            titleView.setText(R.string.bind_email_title);
        } else {
            accountInput.setHint(R.string.bind_phone_empty);
            submitButton.setText(R.string.submit);
            titleView.setText(R.string.bind_phone_title);
        }
        // The watchers only enable or recolour buttons; they never start or stop the countdown.
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same rule sits in both watchers, so whichever field changes, the submit
                // state reflects both lengths.
                if (accountInput.length() != 0 && codeInput.length() != 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recolours only while the button is enabled, so the grey countdown state set by
                // onTick is left alone.
                if (sendCodeButton.isEnabled()) {
                    sendCodeButton.setTextColor(getResources().getColor(accountInput.length() > 0 ? R.color.lightseagreen : R.color.text_color_999));
                }
            }

        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (accountInput.length() != 0 && codeInput.length() != 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        verifyHelpView.setOnClickListener(this);
    }

    /**
     * Both the send and submit paths read the current field values fresh on every click.
     */
    @Override
    public void onClick(View v) {
        // In phone mode dashes are stripped before the account is classified or sent, so "12-34"
        // is handled as "1234"; email addresses are kept as typed. Both the verify-code and submit
        // paths use this value.
        String account = accountType == TYPE_EMAIL ? accountInput.getText().toString() : accountInput.getText().toString().replaceAll("-", "");
        String verifyCode = codeInput.getText().toString();
        switch (v.getId()) {
            case R.id.verification_button:
                hideKeyboard();
                requestVerifyCode(account);
                break;
            case R.id.login_button:
                hideKeyboard();
                bindAccount(account, verifyCode);
                break;
            case R.id.verify_help:
                AppHelper.startActivity(this, VerifyHelpActivity.class, null);
                break;
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is dismissed through whichever field holds focus; if neither does, nothing
        // happens.
        if (accountInput.hasFocus()) {
            imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        }
        if (codeInput.hasFocus()) {
            imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
    }

    /**
     * Email mode rejects empty input with its own message, while phone mode has no separate empty
     * check and relies on the classification alone.
     */
    private void requestVerifyCode(String account) {
        // 1 = email address, 2 = phone number
        int type = AppUtils.classifyAccountName(account);
        if (accountType == TYPE_EMAIL) {
            if (TextUtils.isEmpty(account)) {
                showSnack(getString(R.string.bind_email_empty));
                return;
            }
            if (type != 1) {
                showSnack(getString(R.string.bind_email_illegal));
                return;
            }
        } else if (accountType == TYPE_PHONE) {
            if (type != 2) {
                showSnack(getString(R.string.bind_phone_illegal));
                return;
            }
        }
        // Starting before the request is sent disables the button at once; onError undoes this if
        // the request fails.
        resendTimer.start();
        SendVerifyCodeRequest request = new SendVerifyCodeRequest(this, new ResponseListener<String>() {
            @Override
            public void onResponse(String result) {
                // On success, focus moves to the code field and the result is only logged.
                codeInput.requestFocus();
                AppLog.logDebug(result);
            }

            @Override
            public void onError(int code, String error) {
                // Restores the idle send button the same way onFinish does, so the user can retry
                // immediately.
                resendTimer.cancel();
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(getResources().getColor(accountInput.length() > 0 ? R.color.lightseagreen : R.color.text_color_999));
                sendCodeButton.setText(R.string.account_send_verify);
                // account is already bound elsewhere
                if (code == 5002008) {
                    showMessageDialog(getString(accountType == TYPE_EMAIL ? R.string.change_email_conflict_binded : R.string.change_phone_conflict_binded));
                } else {
                    showSnack(error);
                }
            }
        });
        // code type differs for email and phone binding
        request.sendVerifyCode(account, type, type == 1 ? 4 : 5);
    }

    /**
     * Single-button dialog whose button has a null listener.
     */
    private void showMessageDialog(String message) {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessageText(message);
        messageDialog.setSingleButton(getString(R.string.know), null);
        messageDialog.show();
    }

    /**
     * Launches for a result, so the caller receives RESULT_OK under requestCode after a successful
     * bind.
     */
    public static void start(Activity activity, boolean emailType, int requestCode) {
        Intent intent = new Intent(activity, ChangeAccountActivity.class);
        intent.putExtra(EXTRA_TYPE, emailType ? TYPE_EMAIL : TYPE_PHONE);
        activity.startActivityForResult(intent, requestCode);
    }

    private void bindAccount(String account, String code) {
        // Validates again because the account field may have been edited after the code was
        // requested.
        int type = AppUtils.classifyAccountName(account);
        if (accountType == TYPE_EMAIL && type != 1) {
            showSnack(getString(R.string.bind_email_illegal));
            return;
        }
        if (accountType == TYPE_PHONE && type != 2) {
            showSnack(getString(R.string.bind_phone_or_email_illegal));
            return;
        }
        // Both callbacks below hide this progress indicator, whatever the outcome.
        showCircleProgress();
        ResponseListener<Boolean> listener = new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                hideCircleProgress();
                // A null or false result counts as failure, the same as an error.
                if (result != null && result) {
                    // The result is set before finish so the caller receives it when this screen
                    // closes.
                    setResult(RESULT_OK);
                    showSnackRes(R.string.bind_success);
                    finish();
                } else {
                    showSnackRes(R.string.bind_fail);
                }
            }

            @Override
            public void onError(int code, String error) {
                hideCircleProgress();
                // The server's error text is dropped here and only the generic failure message is
                // shown, unlike on the code-request path.
                showSnackRes(R.string.bind_fail);
            }
        };
        // Branches on the classification rather than the mode; after the checks above, email mode
        // always has type 1 and phone mode always has type 2.
        if (type == 1) {
            EmailChangeRequest changeRequest = new EmailChangeRequest(this, listener);
            changeRequest.changeEmail(account, code);
        } else {
            MobileChangeRequest changeRequest = new MobileChangeRequest(this, listener);
            changeRequest.changeMobile(account, code);
        }
    }
}
