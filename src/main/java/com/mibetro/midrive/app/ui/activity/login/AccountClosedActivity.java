/*
 * Shows a screen telling the user the account is closed and will be deleted at a given time, with
 * one button to cancel the closing and one to quit the account. The deletion time comes from the
 * launching intent, or from the saved instance state when the activity is recreated, and
 * onNewIntent replaces it and re-renders the texts. Each button shows the loading indicator and
 * sends a request whose callback is built with this activity. showDoingAlert shows a single-button
 * dialog that cannot be cancelled.
 */
package com.mibetro.midrive.app.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.request.account.QuitAccountRequest;
import com.mibetro.midrive.app.request.user.CancelAccountClosingRequest;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;

import java.text.SimpleDateFormat;

public class AccountClosedActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key used both for the intent extra and for the saved instance state entry, so both sources
     * of deleteTime read the same name.
     */
    public static final String DELETE_TIME_KEY = "delete_time";

    private ConfirmDialog alertDialog;
    private SimpleDateFormat dateFormat;

    private long deleteTime;

    /**
     * Left empty so the back key cannot leave this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_closed);
        setTitle(R.string.account_closed);
        hideBackButton();
        // The pattern comes from a string resource, and it must be created before bindViews, which
        // formats deleteTime with it.
        dateFormat = new SimpleDateFormat(getString(R.string.urgent_video_year_format));

        if (savedInstanceState != null) {
            deleteTime = savedInstanceState.getLong(DELETE_TIME_KEY);
        } else {
            // Without the extra, the current time is used, so the screen shows now as the deletion
            // time.
            deleteTime = getIntent().getLongExtra(DELETE_TIME_KEY, System.currentTimeMillis());
        }
        bindViews();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        deleteTime = intent.getLongExtra(DELETE_TIME_KEY, System.currentTimeMillis());
        // Re-renders so the texts show the new intent's time; setting the click listeners again
        // just replaces the same ones.
        bindViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(DELETE_TIME_KEY, deleteTime);
    }

    private void bindViews() {
        TextView titleView = (TextView) findViewById(R.id.title);
        TextView messageView = (TextView) findViewById(R.id.message);
        // deleteTime is epoch milliseconds; the one formatted string fills both the title and the
        // message templates.
        String timeStr = dateFormat.format(deleteTime);
        titleView.setText(getString(R.string.account_closed_title, timeStr));
        messageView.setText(getString(R.string.account_closed_message, timeStr));
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            cancelAccountClose();
        } else if (v.getId() == R.id.quit) {
            quitAccount();
        }
    }

    private void cancelAccountClose() {
        showLoading();
        CancelAccountClosingRequest request = new CancelAccountClosingRequest(this, new CancelCloseCallback(this));
        request.send();
    }

    private void quitAccount() {
        showLoading();
        QuitAccountRequest request = new QuitAccountRequest(this, new AccountClosedCallback(this));
        request.send();
    }

    final void showDoingAlert() {
        // A new dialog is built only when none exists or the previous one is no longer showing, so
        // repeated calls never stack dialogs.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = new ConfirmDialog(this);
            alertDialog.setTitleText(getString(R.string.account_closed_doing_alert_title));
            alertDialog.setMessage(getString(R.string.account_closed_doing_alert_message), Gravity.START | Gravity.TOP);
            alertDialog.setSingleButton(getString(R.string.know), new DoingAlertListener(this));
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }
}
