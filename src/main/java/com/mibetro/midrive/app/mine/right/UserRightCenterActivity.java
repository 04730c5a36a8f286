/*
 * Shows the state of a downloadable copy of the user's account data and lets the user request one,
 * refresh it, copy its link, or close the account. Every callback that returns an
 * AccountDataDownload goes into showDownloadState, which caches the object in accountData and sets
 * the data panel, the refresh button and the download button. refreshData then reads that cached
 * status to choose which request to send. bindViews must run before the first refreshData in
 * onCreate, because the callbacks touch the bound views.
 */
package com.mibetro.midrive.app.mine.right;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AccountDataDownload;
import com.mibetro.midrive.app.request.account.AccountDataDownloadRequest;
import com.mibetro.midrive.app.request.account.CloseAccountRequest;
import com.mibetro.midrive.app.request.account.CreateAccountDataDownloadRequest;
import com.mibetro.midrive.app.request.account.RefreshDownloadUrlRequest;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;

@Route(path = "/app_third/user_right", group = "app_third", extras = 1)
public class UserRightCenterActivity extends BaseActivity implements View.OnClickListener {
    private TextView downloadButton;
    private TextView deleteButton;
    private View currentDataView;
    private TextView dataDetail;
    private View dataTip;
    private View refreshButton;

    /**
     * Last response seen by showDownloadState, and null until the first answer arrives. Its status
     * decides in refreshData whether to fetch the record again or only renew its link.
     */
    private AccountDataDownload accountData;

    /**
     * Asks the server to create a new data package. The result goes through showDownloadState, so
     * a returned status of 1 shows the creating text and disables the download button.
     */
    private void loadDownloadInfo() {
        showCircleProgress();
        new CreateAccountDataDownloadRequest(this, new ResponseListener<AccountDataDownload>() {
            @Override
            public void onResponse(AccountDataDownload accountDataDownload) {
                hideCircleProgress();
                showDownloadState(accountDataDownload);
            }

            @Override
            public void onError(int ret, String message) {
                hideCircleProgress();
                showSnack(message);
            }
        }).createAccountDataDownload();
    }

    private void deleteData() {
        showCircleProgress();
        // On success the app-wide BaseApplication onStop is called. On error only the message is
        // shown and the screen stays as it was.
        new CloseAccountRequest(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                hideCircleProgress();
                BaseApplication.from(UserRightCenterActivity.this).onStop();
            }

            @Override
            public void onError(int ret, String message) {
                hideCircleProgress();
                showSnack(message);
            }
        }).closeAccount();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.download){
            loadDownloadInfo();
        }else if (v.getId() == R.id.delete){
            // Deleting is gated behind a confirmation dialog. Only its red right button calls
            // deleteData, and the cancel button has no listener.
            final MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setTitleText(getString(R.string.user_right_center_del_alert_title));
            messageDialog.setMessageGravity(getString(R.string.user_right_center_del_alert_message), Gravity.START | Gravity.TOP);
            messageDialog.setRightButtonColored(getString(R.string.user_right_center_del_alert_del), R.color.dialog_btn_text_red, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteData();
                }
            });
            messageDialog.setLeftButtonColored(getString(R.string.cancel), R.color.dialog_btn_text, null);
            messageDialog.show();
        }else if (v.getId() == R.id.refresh){
            refreshData();
        }
    }

    /**
     * Attached to dataDetail only while a finished link is shown, so a long press copies the
     * displayed URL text. The creating state removes it.
     */
    View.OnLongClickListener copyListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("Label", dataDetail.getText()));
            showSnack(getString(R.string.user_right_center_copied));
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_right_center);
        setTitle(R.string.user_right_center);

        bindViews();

        // The first refresh runs with accountData still null, so it always takes the fetch branch.
        refreshData();
    }

    private void bindViews(){
        downloadButton = findViewById(R.id.download);
        deleteButton = findViewById(R.id.delete);
        currentDataView = findViewById(R.id.current_data);
        dataDetail = findViewById(R.id.data_detail);
        dataTip = findViewById(R.id.data_tip);
        refreshButton = findViewById(R.id.refresh);

        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    private void refreshData(){
        showCircleProgress();
        // Shared by both branches below, so either answer updates the screen the same way.
        ResponseListener<AccountDataDownload> listener = new ResponseListener<AccountDataDownload>() {
            @Override
            public void onResponse(AccountDataDownload accountDataDownload) {
                hideCircleProgress();
                showDownloadState(accountDataDownload);
            }

            @Override
            public void onError(int ret, String message) {
                hideCircleProgress();
                showSnack(message);
            }
        };
        // Example: a cached status of 1 sends AccountDataDownloadRequest again to poll progress,
        // while a cached status of 3 or any other non-null value except 1 sends
        // RefreshDownloadUrlRequest to renew the link.
        if (accountData == null || accountData.getStatus() == null ||
                accountData.getStatus() == 1){//未请求或者初次请求，或者创建中，刷新数据
            new AccountDataDownloadRequest(this, listener).fetchAccountData();
        }else {//请求过地址，刷新下载地址
            new RefreshDownloadUrlRequest(this, listener).refreshDownloadUrl();
        }
    }

    /**
     * With no object, a null status or status 3, it hides the data panel and refresh button and
     * enables download. Status 1 shows the centered creating text with no copy action and disables
     * download. Any other status shows the download URL with the copy action and the tip, and
     * enables download. The argument is always stored first, so refreshData sees it next time.
     */
    public void showDownloadState(AccountDataDownload accountDataDownload){
        accountData = accountDataDownload;
        if (accountDataDownload == null || accountDataDownload.getStatus() == null
                || accountDataDownload.getStatus() == 3){
            currentDataView.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            downloadButton.setEnabled(true);
        }else {
            currentDataView.setVisibility(View.VISIBLE);
            if (accountDataDownload.getStatus() == 1){
                dataDetail.setText(R.string.user_right_center_creating);//创建中
                dataDetail.setGravity(Gravity.CENTER);
                dataDetail.setOnLongClickListener(null);
                refreshButton.setVisibility(View.VISIBLE);
                dataTip.setVisibility(View.INVISIBLE);
                downloadButton.setEnabled(false);
            }else {
                dataDetail.setText(R.string.user_right_center_creating);//创建完成
                dataDetail.setGravity(Gravity.CENTER_VERTICAL);
                dataDetail.setText(accountDataDownload.getDownloadUrl());
                dataDetail.setOnLongClickListener(copyListener);
                refreshButton.setVisibility(View.VISIBLE);
                dataTip.setVisibility(View.VISIBLE);
                downloadButton.setEnabled(true);
            }
        }
    }
}
