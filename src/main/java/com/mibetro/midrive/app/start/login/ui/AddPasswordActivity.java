/*
 * Collects and confirms a password to finish a third-party (OAuth) registration, using the
 * registration token and type that start passes as intent extras. submit requires at least six
 * characters and a matching confirmation, then sends the token, type and password through
 * OauthRegisterRequest. On success, onLoginSuccess saves the returned token, calls
 * LoginManager.logout, starts an OTA check and returns RESULT_OK to the caller, which launched
 * this screen with REQUEST_ADD_PASSWORD. The progress dialog is held in a field and replaced on
 * each show, and cancelling it finishes the activity.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.request.OauthRegisterRequest;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.upgrade.PlatformOtaChecker;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.LoadingDialog;

public class AddPasswordActivity extends BaseActivity {

    /**
     * Intent extra keys written by start and read in onCreate; the two sides must use the same
     * names.
     */
    private static final String KEY_OAUTH_TYPE = "oauthType";
    private static final String KEY_TOKEN = "keyToken";
    /**
     * Passed to startActivityForResult by start, so the caller receives this screen's result under
     * this code.
     */
    public static final int REQUEST_ADD_PASSWORD = 0x01;
    private static final String KEY_DESC = "desc";
    private EditText passwordEdit;
    private EditText passwordBottomEdit;
    private TextView submitButton;


    /**
     * Checks the confirmation field alone; the length of the first field is checked later, in
     * submit.
     */
    private boolean isPasswordNotEmpty() {
        return passwordBottomEdit.length() != 0;
    }

    private String token;
    /**
     * Stays -1 when the extra is missing and is then sent as is in the registration request.
     */
    private int oauthType;
    private String desc;
    /**
     * Full display height in pixels, captured once in onCreate and compared with the visible frame
     * to estimate the keyboard height.
     */
    private int screenHeight;
    private boolean keyboardVisible;

    private void initViews() {
        descView = findViewById(R.id.tvDesc);
        passwordEdit = findViewById(R.id.password);
        passwordBottomEdit = findViewById(R.id.passwordBottom);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        submitButton = findViewById(R.id.submit);
        findViewById(R.id.backup).setOnClickListener(v -> onBackPressed());
        passwordBottomEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Evaluated after every edit, so clearing the confirmation field disables submit
                // again.
                if (isPasswordNotEmpty()) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                Window window = getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                // The keyboard height is the part of the screen outside the visible frame. For
                // example, a 2000px screen with a 1200px visible frame gives 800px, which exceeds
                // 2000/3 = 666, so the keyboard counts as visible.
                int keyboardHeight = screenHeight - (rect.bottom - rect.top);
                boolean visible = keyboardHeight > screenHeight / 3;
                if (keyboardVisible && !visible || !keyboardVisible && visible) {
                    keyboardVisible = visible;
                }
            }
        };
        // The listener is kept in a field because onDestroy must remove this same instance from
        // the decor view's tree observer.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Keeps the layout's default text when no description was passed.
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each field is checked separately, because only the focused one holds the soft keyboard.
        if (passwordEdit.hasFocus()) {
            inputManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        }
        if (passwordBottomEdit.hasFocus()) {
            inputManager.hideSoftInputFromWindow(passwordBottomEdit.getWindowToken(), 0);
        }
    }

    private LoginManager userSession;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleBar();
        this.userSession = LoginManager.getInstance();
        setContentView(R.layout.activity_add_password);
        Intent intent = getIntent();
        if (intent != null) {
            token = intent.getStringExtra(KEY_TOKEN);
            desc = intent.getStringExtra(KEY_DESC);
            oauthType = intent.getIntExtra(KEY_OAUTH_TYPE, -1);
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        // Must be set before initViews registers the layout listener, which compares the visible
        // frame against it.
        screenHeight = screenSize.y;
        initViews();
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

    private TextView descView;

    public void submit(View view) {
        String password = passwordEdit.getText().toString();
        String confirmPassword = passwordBottomEdit.getText().toString();
        hideKeyboard();
        // Length is checked before equality, so a short password reports the length rule even when
        // the two fields differ.
        if (password.length() < 6) {
            showSnack(getString(R.string.login_account_password_limit));
            return;
        }
        if (!password.equals(confirmPassword)) {
            showSnackRes(R.string.account_password_not_equals);
            return;
        }
        showCircleProgress();
        ResponseListener<UserToken> listener = new ResponseListener<UserToken>() {

            @Override
            public void onResponse(UserToken result) {
                hideCircleProgress();
                showSnack(getString(R.string.account_register_success));
                // Shows the success snackbar, then onLoginSuccess finishes the activity straight
                // away.
                onLoginSuccess(result);
            }

            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        };

        // Sends the token and type taken from the launching intent; if those extras were missing,
        // they are null and -1.
        new OauthRegisterRequest(AddPasswordActivity.this, listener)
                .oauthRegister(token, oauthType, password);
    }


    @Override
    public void showCircleProgress() {
        // Routes the no-message variant through the dialog-based version below, which replaces
        // BaseActivity's indicator on this screen.
        showCircleProgress(null);
    }

    LoadingDialog loadingDialog;

    @Override
    public void showCircleProgress(String message) {
        // Dismisses any dialog still showing before building a new one, so two never stack.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(AddPasswordActivity.this);
        // Cancelling the loading dialog finishes the whole activity.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setMessage(message);
        }
        loadingDialog.show();
    }

    @Override
    public void hideCircleProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * desc is shown above the fields only when it is non-empty.
     */
    public static void start(Activity activity, String desc, String token, int oauthType) {
        Intent intent = new Intent(activity, AddPasswordActivity.class);
        intent.putExtra(KEY_TOKEN, token);
        intent.putExtra(KEY_OAUTH_TYPE, oauthType);
        intent.putExtra(KEY_DESC, desc);
        activity.startActivityForResult(intent, REQUEST_ADD_PASSWORD);
    }


    /**
     * Saves the new token through LoginManager, then calls its logout, starts the OTA check,
     * returns RESULT_OK and finishes. BindAccountActivity.onLoginSuccess follows the same
     * sequence.
     */
    public void onLoginSuccess(UserToken userToken) {
        userSession.saveUserToken(userToken);
        userSession.logout();
        new PlatformOtaChecker(this).start();
        setResult(RESULT_OK);
        finish();
    }

    public interface OnResultListener {
        void onResult(boolean success, int message);
    }

}
