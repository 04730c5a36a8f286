/*
 * Lets a user set an account password after a third-party login, using the key token and OAuth
 * type passed in through start(). Both password fields share one TextWatcher that enables submit
 * only while neither field is empty. Submitting hides the keyboard, checks a minimum length of 6
 * and that both entries match, then shows loading and sends SetPasswordRequest with the token,
 * type and password. The loading methods are overridden to manage a LoadingDialog owned by this
 * activity. A global layout listener is registered on the decor view in bindViews and removed with
 * the same reference in onDestroy.
 */
package com.mibetro.midrive.app.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.request.account.SetPasswordRequest;
import com.mibetro.midrive.app.service.AccountDataRefresher;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;

/**
 * 设置密码页面
 */
public class AddPasswordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private static final String KEY_TOKEN = "keyToken";
    private static final String KEY_OAUTH_TYPE = "oauthType";


    private AccountDataRefresher tokenService;

    /**
     * Entry point for this screen; onCreate reads both extras back under the same keys.
     */
    public static void start(Context context, String keyToken, int oauthType) {
        Intent intent = new Intent(context, AddPasswordActivity.class);
        intent.putExtra(KEY_TOKEN, keyToken);
        intent.putExtra(KEY_OAUTH_TYPE, oauthType);
        context.startActivity(intent);
    }

    View titleContent;
    private EditText passwordInput;
    private EditText passwordAgainInput;
    private TextView submitButton;
    private TextView titleView;
    private String keyToken;
    private int oauthType;
    boolean keyboardShown;
    /**
     * Full display height in pixels, measured in onCreate before bindViews registers the layout
     * listener.
     */
    int screenHeight;

    /**
     * Set in bindViews to a ResultCallbackImpl built with this activity.
     */
    PasswordResultCallback resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideToolbar();
        setContentView(R.layout.activity_add_password);
        Intent intent = getIntent();
        if (intent != null) {
            keyToken = intent.getStringExtra(KEY_TOKEN);
            // -1 when the extra is absent, and that value is sent to the request unchanged.
            oauthType = intent.getIntExtra(KEY_OAUTH_TYPE, -1);
        }
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        screenHeight = screenSize.y;
        bindViews();
    }

    /**
     * Kept in a field so onDestroy can remove exactly the instance that was added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private void bindViews() {
        titleContent = findViewById(R.id.title_content);
        titleView = (TextView) findViewById(R.id.title);
        passwordInput = (EditText) findViewById(R.id.password);
        // Both password fields get the default typeface so they render in the same font as other
        // text.
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordAgainInput = (EditText) findViewById(R.id.password_agin);
        passwordAgainInput.setTypeface(Typeface.DEFAULT);
        submitButton = (TextView) findViewById(R.id.submit);
        View backupView = findViewById(R.id.backup);
        if (backupView != null) {
            backupView.setOnClickListener(new PasswordBackListener(this));
        }
        // The activity itself is the watcher for both fields, so an edit in either one re-runs
        // afterTextChanged.
        passwordInput.addTextChangedListener(AddPasswordActivity.this);
        passwordAgainInput.addTextChangedListener(AddPasswordActivity.this);
        resultCallback = new ResultCallbackImpl(this);
        layoutListener = new LayoutChangeListener(this);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }


    private boolean isInputFilled() {
        return passwordInput.length() != 0 && passwordAgainInput.length() != 0;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(android.text.Editable s) {
        // Example: "abc" in the first field and nothing in the second leaves submit disabled;
        // typing one character in the second enables it.
        if (isInputFilled()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void showLoading() {
        showLoadingMessage(null);
    }

    LoadingDialog loadingDialog;

    @Override
    public void showLoadingMessage(String info) {
        // Any previous dialog is dismissed first, so at most one loading dialog is tracked at a
        // time.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setOnCancelListener(new LoadingCancelListener(this));
        // With null or empty info the dialog keeps its default message.
        if (!TextUtils.isEmpty(info)) {
            loadingDialog.setMessage(info);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the focused field's window token is used, so the keyboard is hidden whichever field
        // was being edited.
        if (passwordInput.hasFocus()) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        }
        if (passwordAgainInput.hasFocus()) {
            imm.hideSoftInputFromWindow(passwordAgainInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped before any navigation happens.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.verify_help) {
            ActivityNavigator.start(this, VerifyHelpActivity.class, null);
        }
    }

    public void submit(View view) {
        // Passes both raw field texts; all validation happens in submitPassword.
        submitPassword(passwordInput.getText().toString(), passwordAgainInput.getText().toString());
    }

    private void submitPassword(String password, String passwordAgain) {
        hideKeyboard();
        // Length counts characters as typed: "12345" is rejected with the limit toast, "123456"
        // goes on to the match check.
        if (password.length() < 6) {
            showToast(getString(R.string.login_account_password_limit));
            return;
        }
        // The match is exact and case-sensitive, so "Abc123" and "abc123" are rejected as
        // different.
        if (!password.equals(passwordAgain)) {
            showToast(getString(R.string.account_password_not_equals));
            return;
        }
        // Loading is shown only after both checks pass, so a rejected entry never opens the
        // dialog.
        showLoading();
        new SetPasswordRequest(this, new SubmitCallback(this)).send(keyToken, oauthType, password);
    }

    /**
     * Result contract with a network-error flag and a result code.
     */
    public interface PasswordResultCallback {
        void onResult(boolean netError, int code);
    }
}
