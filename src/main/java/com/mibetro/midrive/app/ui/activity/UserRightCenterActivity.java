/*
 * Shows the state of an account data export and lets the user request it, refresh it or delete it.
 * onCreate looks up the views, wires the download, delete and refresh buttons to onClick, and
 * starts with refreshData. Each action shows a loading indicator and sends a request carrying a
 * listener built around this activity. updateState stores an AccountDataDownload and redraws the
 * views from its status. The value it stores also decides which request the next refresh sends.
 */
package com.mibetro.midrive.app.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.api.account.AccountDataCreateRequest;
import com.mibetro.midrive.app.api.account.AccountDataDeleteRequest;
import com.mibetro.midrive.app.api.account.AccountDataRefreshRequest;
import com.mibetro.midrive.app.api.account.AccountDataStatusRequest;
import com.mibetro.midrive.app.model.AccountDataDownload;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.base.ui.view.CommonDialog;

public class UserRightCenterActivity extends BaseActivity implements View.OnClickListener {

    private TextView downloadButton, deleteButton;
    private View dataContainer, dataTipView, refreshButton;

    TextView dataDetailView;

    /**
     * Last value given to updateState. It stays null until then, which makes refreshData send a
     * status request.
     */
    private AccountDataDownload accountData;

    /**
     * One shared instance. It is attached to the detail view only while that view shows a download
     * URL, and removed while the export is being created.
     */
    View.OnLongClickListener copyLongClickListener = new CopyUrlLongClickListener(this);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_user_right_center);
        setTitle(R.string.user_right_center);

        // The views must be looked up before any request goes out, because updateState
        // dereferences them without null checks.
        initViews();
        refreshData();
    }

    private void startDownload() {
        showLoading();
        new AccountDataCreateRequest(this, new DownloadDataListener(this)).send();
    }

    final void deleteData() {
        showLoading();
        new AccountDataDeleteRequest(this, new DeleteDataListener(this)).send();
    }

    private void initViews() {
        downloadButton = (TextView) findViewById(R.id.download);
        deleteButton = (TextView) findViewById(R.id.delete);
        dataContainer = findViewById(R.id.current_data);
        dataDetailView = (TextView) findViewById(R.id.data_detail);
        dataTipView = findViewById(R.id.data_tip);
        refreshButton = findViewById(R.id.refresh);

        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    /**
     * With cached data whose status is known and not 1, a refresh request is sent. With no data, a
     * null status or status 1, a status request is sent instead. Both requests share one listener
     * type.
     */
    private void refreshData() {
        showLoading();
        final RefreshDataListener listener = new RefreshDataListener(this);
        // status 1: the data is still being created
        if (accountData != null && accountData.getStatus() != null && accountData.getStatus() != 1) {
            new AccountDataRefreshRequest(this, listener).send();
        }
        else {
            new AccountDataStatusRequest(this, listener).send();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.download) {
            startDownload();
        }
        else if (view.getId() == R.id.delete) {
            // Deletion is never sent directly from the button. It goes through a confirmation
            // dialog whose positive button carries the delete listener; the cancel button gets no
            // listener.
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setTitleText(getString(R.string.user_right_center_del_alert_title));
            dialog.setMessageText(getString(R.string.user_right_center_del_alert_message), Gravity.START | Gravity.TOP);
            dialog.setPositiveButton(getString(R.string.user_right_center_del_alert_del),
                    R.color.dialog_btn_text_red,
                    new ClearDataConfirmListener(this));
            dialog.setNegativeButton(getString(R.string.cancel), R.color.dialog_btn_text, null);
            dialog.show();
        }
        else if (view.getId() == R.id.refresh) {
            refreshData();
        }
    }

    /**
     * Picks one of three layouts. No data, a null status or status 3 hides the data area and the
     * refresh button and enables download. Status 1 shows a centered creating message, hides the
     * tip, drops the copy long-click and disables download. Any other status shows the download
     * URL with the tip and the copy long-click, and enables download again.
     */
    public void updateState(final AccountDataDownload accountData) {
        this.accountData = accountData;
        if (accountData == null || accountData.getStatus() == null || accountData.getStatus() == 3) {
            dataContainer.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            downloadButton.setEnabled(true);
        }
        else {
            dataContainer.setVisibility(View.VISIBLE);
            if (accountData.getStatus() == 1) {
                dataDetailView.setText(R.string.user_right_center_creating);
                dataDetailView.setGravity(Gravity.CENTER);
                dataDetailView.setOnLongClickListener(null);
                refreshButton.setVisibility(View.VISIBLE);
                dataTipView.setVisibility(View.INVISIBLE);
                downloadButton.setEnabled(false);
            }
            else {
                dataDetailView.setText(R.string.user_right_center_creating);
                dataDetailView.setGravity(Gravity.CENTER_VERTICAL);
                dataDetailView.setText(accountData.getDownloadUrl());
                dataDetailView.setOnLongClickListener(copyLongClickListener);
                refreshButton.setVisibility(View.VISIBLE);
                dataTipView.setVisibility(View.VISIBLE);
                downloadButton.setEnabled(true);
            }
        }
    }

}
