/*
 * Shows that the account is scheduled for deletion, with the deletion time formatted into the
 * title and the message. It offers two actions: cancelling the closure or logging out. The
 * deletion timestamp comes from the saved instance state, from the launching intent, or from a
 * later intent delivered to onNewIntent. initViews must run after deleteTime is set, because it
 * formats that value into the text. Each action sends an asynchronous request behind a progress
 * indicator and, on success, has LoginManager redirect to login. Back presses do nothing, so the
 * screen can only be left through those actions.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.request.account.CancelCloseAccountRequest;
import com.mibetro.midrive.app.account.request.LogoutRequest;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.text.SimpleDateFormat;

public class AccountClosedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the deletion time in epoch milliseconds, also used as the saved-state
     * key so that launch and restore read the same name.
     */
    public static final String EXTRA_DELETE_TIME = "delete_time";

    private MessageDialog loadingDialog;
    private SimpleDateFormat dateFormat;
    /**
     * Epoch milliseconds of the deletion. If the extra is absent it defaults to the current time,
     * so the screen then shows the current date.
     */
    private long deleteTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_closed);
        setTitle(R.string.account_closed);
        hideReturnButton();
        // Must be created before initViews, which formats deleteTime with it. The pattern comes
        // from a string resource, so it can differ per locale.
        dateFormat = new SimpleDateFormat(getString(R.string.urgent_video_year_format));
        // Saved state takes priority over the intent, so a recreated activity keeps the time it
        // was showing, including one that onNewIntent replaced.
        if (savedInstanceState != null){
            deleteTime = savedInstanceState.getLong(EXTRA_DELETE_TIME);
        } else {
            deleteTime = getIntent().getLongExtra(EXTRA_DELETE_TIME, System.currentTimeMillis());
        }
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the time from the new intent and redraws the text in the existing instance.
        deleteTime = intent.getLongExtra(EXTRA_DELETE_TIME, System.currentTimeMillis());
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_DELETE_TIME, deleteTime);
    }

    private void initViews() {
        TextView title = findViewById(R.id.title);
        TextView message = findViewById(R.id.message);
        // SimpleDateFormat.format receives the long as a Number and treats it as epoch
        // milliseconds.
        String date = dateFormat.format(deleteTime);
        title.setText(getString(R.string.account_closed_title, date));
        message.setText(getString(R.string.account_closed_message, date));
        // Setting the listeners again on a repeated initViews call replaces them, so each button
        // still has exactly one listener.
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The cancel button runs closeAccount, which sends the request that cancels the pending
        // closure; quit runs logout.
        if (view.getId() == R.id.cancel){
            closeAccount();
        } else if (view.getId() == R.id.quit){
            logout();
        }
    }

    private void closeAccount() {
        showCircleProgress();
        ResponseListener<Boolean> listener = new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                hideCircleProgress();
                // Resets LoginManager's account-closed-notified flag before redirecting, since the
                // closure has just been cancelled.
                LoginManager.getInstance().setAccountClosedNotified(false);
                LoginManager.getInstance().redirectToLogin();
            }

            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                // Error code 5003001 gets a blocking dialog instead of a snackbar; acknowledging
                // that dialog redirects to login.
                if (code == 5003001) {
                    showDeletingAlert();
                } else {
                    showSnack(msg);
                }
            }
        };
        new CancelCloseAccountRequest(AccountClosedActivity.this, listener).cancelCloseAccount();
    }

    private void logout() {
        showCircleProgress();
        ResponseListener<Boolean> listener = new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                hideCircleProgress();
                LoginManager.getInstance().redirectToLogin();
            }

            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        };
        new LogoutRequest(AccountClosedActivity.this, listener).logout();
    }

    private void showDeletingAlert() {
        // Builds a new dialog only if none exists or the previous one is no longer showing, so
        // repeated errors never stack dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new MessageDialog(this);
            loadingDialog.setTitleText(getString(R.string.account_closed_doing_alert_title));
            loadingDialog.setMessageGravity(getString(R.string.account_closed_doing_alert_message), Gravity.START | Gravity.TOP);
            loadingDialog.setSingleButton(getString(R.string.know), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginManager.getInstance().redirectToLogin();
                }
            });
            // Not cancelable, so the only way out is the button that redirects to login.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    /**
     * Left empty so the back action does nothing; the user must either cancel the closure or log
     * out.
     */
    @Override
    public void onBackPressedSupport() {
    }
}
