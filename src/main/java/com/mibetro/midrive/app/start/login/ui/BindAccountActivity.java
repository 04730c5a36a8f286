/*
 * Binds a third-party sign-in to an email address or phone number with a verification code.
 * onCreate fixes an email-only or phone mode from AppUtils.isProductionChannel. Requesting a code
 * starts a 60-second VerifyCodeTimer that drives the send button; the user then submits the
 * account and code. The reply's oauthRegistType decides what happens next: type 1 opens
 * AddPasswordActivity, and types 2 and 3 show a conflict dialog whose confirm button registers
 * directly with the returned token. Either registration path ends with RESULT_OK returned to the
 * caller. The login type and registration token arrive through the intent extras written by start.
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

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.request.EmailAuthenticationRequest;
import com.mibetro.midrive.app.account.request.MobileAuthenticationRequest;
import com.mibetro.midrive.app.account.request.OauthRegisterRequest;
import com.mibetro.midrive.app.account.request.SendVerifyCodeRequest;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.upgrade.PlatformOtaChecker;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;

public class BindAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys written by start and read in onCreate.
     */
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_OAUTH_REGIST_TOKEN = "oauthRegistToken";
    /**
     * Picks the sign-in name shown in conflict dialogs. Values 0, 1 and 2 each map to a name; it
     * is -1 when the extra is missing, which leaves the name empty.
     */
    private int loginType;
    private String oauthRegistToken;

    private EditText accountEdit;
    private EditText verificationCodeEdit;
    private TextView verificationButton;
    private TextView loginButton;
    private TextView titleView;
    private TextView verifyHelpView;
    private LoginManager userSession;

    //绑定的账号是邮箱还是手机号
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_EMAIL = 1;
    /**
     * Overwritten in onCreate before initViews reads it, so this initial value only applies until
     * then.
     */
    private int bindMode = TYPE_PHONE;

    // account type from AppUtils.classifyAccountName: 1 = email, 2 = phone, -1 = invalid
    private void requestVerificationCode(String account) {
        // Classified once, so the same value both validates the input and chooses businessType
        // below.
        int accountType = AppUtils.classifyAccountName(account);
        if (bindMode == TYPE_EMAIL) {
            // Email mode reports an empty field separately from a malformed one. Phone mode only
            // rejects a -1 classification, so it also accepts an email address.
            if (TextUtils.isEmpty(account)) {
                showSnack(getString(R.string.bind_email_empty));
                return;
            } else if (accountType != 1) {
                showSnack(getString(R.string.bind_email_illegal));
                return;
            }
        } else if (bindMode == TYPE_PHONE) {
            if (accountType == -1) {
                showSnack(getString(R.string.bind_phone_or_email_illegal));
                return;
            }
        }

        // The timer starts before the request is sent, which locks the button at once; onError
        // cancels the timer and restores the button.
        countDownTimer.start();

        ResponseListener<String> countDownTimerListener = new ResponseListener<String>() {

            @Override
            public void onResponse(String result) {
                verificationCodeEdit.requestFocus();
                AppLog.logDebug(result);
            }

            @Override
            public void onError(int code, String msg) {
                countDownTimer.cancel();
                verificationButton.setEnabled(true);
                // Uses the same colour rule as the account watcher: highlighted only while the
                // account field has text.
                verificationButton.setTextColor(accountEdit.length() > 0 ? getResources().getColor(R.color.lightseagreen) : getResources().getColor(R.color.text_color_999));
                verificationButton.setText(R.string.account_send_verify);
                showSnack(msg);
            }
        };
        // Sends business type 3 for accounts classified as 1 and 11 for all others.
        int businessType = (accountType == 1) ? 3 : 11;
        new SendVerifyCodeRequest(BindAccountActivity.this, countDownTimerListener)
                .sendVerifyCode(account, accountType, businessType);
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (accountEdit.hasFocus()) {
            inputManager.hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
        }
        if (verificationCodeEdit.hasFocus()) {
            inputManager.hideSoftInputFromWindow(verificationCodeEdit.getWindowToken(), 0);
        }
    }

    public void initViews() {
        View backView = findViewById(R.id.backup);
        if (backView != null) {
            backView.setOnClickListener(v -> onBackPressed());
        }

        accountEdit = (EditText) findViewById(R.id.account);

        verificationCodeEdit = (EditText) findViewById(R.id.verification_code);
        verificationButton = (TextView) findViewById(R.id.verification_button);
        loginButton = (TextView) findViewById(R.id.login_button);
        verifyHelpView = findViewById(R.id.verify_help);
        titleView = findViewById(R.id.title);

        // Email mode swaps the hint, the button label and the title; phone mode keeps the layout's
        // text.
        if (bindMode == TYPE_EMAIL) {
            accountEdit.setHint(R.string.bind_email_empty);
            loginButton.setText(R.string.submit);
            titleView.setText(R.string.bind_email_title);
        }

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both watchers apply this same check, so the login button is enabled only while
                // both fields are non-empty, whichever field changed.
                if (accountEdit.length() == 0 || verificationCodeEdit.length() == 0) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The colour is only changed while the button is enabled, so a running countdown's
                // grey is not overwritten.
                if (verificationButton.isEnabled()) {
                    verificationButton.setTextColor(accountEdit.length() > 0 ? getResources().getColor(R.color.lightseagreen) : getResources().getColor(R.color.text_color_999));
                }
            }
        });
        verificationCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (accountEdit.length() == 0 || verificationCodeEdit.length() == 0) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        loginButton.setOnClickListener(this);
        verificationButton.setOnClickListener(this);

        verifyHelpView.setOnClickListener(this);
    }

    /**
     * Created in onCreate and cancelled in onDestroy, so no tick updates the views after the
     * activity ends.
     */
    private VerifyCodeTimer countDownTimer;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 equals AddPasswordActivity.REQUEST_ADD_PASSWORD, so a successful password step also
        // finishes this screen with RESULT_OK.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        String num = accountEdit.getText().toString();
        // Hyphens are removed before validating and sending, e.g. "123-456-789" becomes
        // "123456789"; an email address, which either mode accepts, is kept as typed.
        num = AppUtils.classifyAccountName(num) == 1 ? num : num.replaceAll("-", "");
        // Both the code request and the bind read the fields at click time, so they always use the
        // current text.
        String verifyCode = verificationCodeEdit.getText().toString();
        switch (v.getId()) {
            case R.id.verification_button:
                hideKeyboard();
                requestVerificationCode(num);
                break;
            case R.id.verify_help:
                AppHelper.startActivity(this, VerifyHelpActivity.class, null);
                break;
            case R.id.login_button:
                hideKeyboard();
                bindAccount(num, verifyCode);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // The mode is fixed here, before initViews adjusts the labels for email mode.
        bindMode = AppUtils.isProductionChannel() ? TYPE_EMAIL : TYPE_PHONE;
        Intent intent = getIntent();
        if (intent != null) {
            oauthRegistToken = intent.getStringExtra(KEY_OAUTH_REGIST_TOKEN);
            loginType = intent.getIntExtra(KEY_LOGIN_TYPE, -1);
        }
        hideTitleBar();
        userSession = LoginManager.getInstance();
        initViews();
        // Counts down 60 seconds in one-second ticks, and each tick writes the remaining seconds
        // into the send button.
        countDownTimer = new VerifyCodeTimer(60000, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so no further tick runs.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Registers with an empty password after the user confirms a conflict dialog; success then
     * takes the same route as a normal login.
     */
    private void registerWithCode(String oauthRegisterToken, int type) {
        showCircleProgress();
        ResponseListener<UserToken> listener = new ResponseListener<UserToken>() {

            @Override
            public void onResponse(UserToken result) {
                hideCircleProgress();
                onLoginSuccess(result);
            }

            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        };

        new OauthRegisterRequest(BindAccountActivity.this, listener)
                .oauthRegister(oauthRegisterToken, type, "");

    }

    /**
     * The caller chooses requestCode and receives RESULT_OK under it when binding completes.
     */
    public static void start(Activity activity, int loginType, String oauthRegisterToken, int requestCode) {
        Intent intent = new Intent(activity, BindAccountActivity.class);
        intent.putExtra(KEY_LOGIN_TYPE, loginType);
        intent.putExtra(KEY_OAUTH_REGIST_TOKEN, oauthRegisterToken);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 绑定账号
     */
    private void bindAccount(final String account, String code) {
        // Uses the same validation as requestVerificationCode, but without the separate
        // empty-field message for email.
        final int accountType = AppUtils.classifyAccountName(account);
        if (bindMode == TYPE_EMAIL && accountType != 1) {
            showSnack(getString(R.string.bind_email_illegal));
            return;
        } else if (bindMode == TYPE_PHONE && accountType == -1) {
            showSnack(getString(R.string.bind_phone_or_email_illegal));
            return;
        }
        showCircleProgress();
        ResponseListener<ThirdPartyUserToken> responseListener = new ResponseListener<ThirdPartyUserToken>() {
            @Override
            public void onResponse(ThirdPartyUserToken thirdPartyUserToken) {
                hideCircleProgress();
                // A null reply only hides the progress and leaves the screen as it is.
                if (thirdPartyUserToken == null) {
                    return;
                }
                // Type 1 leads to adding a password and types 2 and 3 to conflict dialogs; any
                // other value does nothing.
                switch (thirdPartyUserToken.oauthRegistType) {
                    case 1:
                        // desc stays empty for accounts classified as neither 1 nor 2, and
                        // AddPasswordActivity then keeps its layout text.
                        String desc = "";
                        if (accountType == 1) {
                            desc = String.format(getString(R.string.add_password_desc_email), account);
                        } else if (accountType == 2) {
                            desc = String.format(getString(R.string.add_password_desc_phone_number), account);
                        }
                        // Started with request code 1, which onActivityResult checks in order to
                        // pass RESULT_OK on.
                        AddPasswordActivity.start(BindAccountActivity.this, desc, thirdPartyUserToken.oauthRegistToken, thirdPartyUserToken.oauthRegistType);
                        break;
                    case 2:
                        // The conflict message depends on the account kind; showConflictDialog
                        // formats it with the sign-in name.
                        int message = accountType == 1 ? R.string.bind_email_conflict_existed : R.string.bind_phone_conflict_existed;
                        showConflictDialog(message, thirdPartyUserToken.oauthRegistToken, thirdPartyUserToken.oauthRegistType);
                        break;
                    case 3:
                        showConflictDialog(R.string.bind_phone_email_conflict_binded, thirdPartyUserToken.oauthRegistToken, thirdPartyUserToken.oauthRegistType);
                        break;
                }
            }

            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        };
        // Every account not classified as 1 goes to the mobile request.
        if (accountType == 1) {
            new EmailAuthenticationRequest(BindAccountActivity.this, responseListener).requestEmailAuthentication(account, oauthRegistToken, code);
        } else {
            new MobileAuthenticationRequest(BindAccountActivity.this, responseListener).requestMobileAuthentication(account, oauthRegistToken, code);
        }

    }

    private void showConflictDialog(int message, String oauthRegistToken, int oauthRegistType) {
        // An unmatched loginType, such as the -1 default, leaves the name empty in the formatted
        // message.
        String loginTypeName = "";
        if (loginType == 0) {
            loginTypeName = getString(R.string.login_xiaomi);
        } else if (loginType == 1) {
            loginTypeName = getString(R.string.weixin);
        } else if (loginType == 2) {
            loginTypeName = "Facebook";
        }
        final MessageDialog dialog = new MessageDialog(BindAccountActivity.this);
        dialog.setMessageText(String.format(getString(message), loginTypeName));
        // Cancel closes the dialog and the screen without calling setResult, so the caller
        // receives RESULT_CANCELED.
        dialog.setLeftButton(getString(R.string.cancel), v -> {
            dialog.dismiss();
            finish();
        });
        // Not cancelable, so the user has to choose one of the two buttons.
        dialog.setCancelable(false);
        // Confirm registers with the token and type from the server reply, not with the token this
        // screen was started with.
        dialog.setRightButton(getString(R.string.confirm), v -> {
            registerWithCode(oauthRegistToken, oauthRegistType);
        });
        dialog.show();
    }

    class VerifyCodeTimer extends CountDownTimer {

        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button re-enables only if an account is typed;
            // otherwise it stays disabled and grey.
            if (accountEdit.length() != 0) {
                verificationButton.setEnabled(true);
                verificationButton.setTextColor(getResources().getColor(R.color.lightseagreen));
            } else {
                verificationButton.setEnabled(false);
                verificationButton.setTextColor(getResources().getColor(R.color.text_color_999));
            }
            verificationButton.setText(R.string.account_send_verify);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Reapplied on every tick. For example, 45,300 ms left shows 45, because integer
            // division drops the remainder.
            verificationButton.setEnabled(false);
            verificationButton.setTextColor(getResources().getColor(R.color.text_color_999));
            verificationButton.setText(getString(R.string.account_verify_timer,
                    "" + (millisUntilFinished / 1000)));
        }
    }

    /**
     * Saves the token, calls LoginManager.logout, starts the OTA check and returns RESULT_OK; this
     * is the same sequence as AddPasswordActivity.onLoginSuccess.
     */
    public void onLoginSuccess(UserToken userToken) {
        userSession.saveUserToken(userToken);
        userSession.logout();
        new PlatformOtaChecker(this).start();
        setResult(RESULT_OK);
        finish();
    }

}
