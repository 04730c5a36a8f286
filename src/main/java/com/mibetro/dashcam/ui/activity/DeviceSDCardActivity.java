/*
 * Shows SD-card actions in a list: opening a status screen, and formatting the card after
 * confirmation. A format request that the device accepts starts polling: a status query is sent
 * every 2 s through the base activity's handler, and a 10 s timeout is queued. A "READY" reply
 * ends in success, while "ERROR" or the timeout ends in failure. The formatting flag keeps polls
 * going only while the format is pending. The screen stays on from the start of formatting until
 * it ends.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request.SdFormatStatusRequest;
import com.mibetro.dashcam.request.FormatSdRequest;
import com.mibetro.dashcam.ui.adapter.SdCardAdapter;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;

public class DeviceSDCardActivity extends BaseDeviceActivity {
    private static final int MSG_QUERY_STATUS = 1;
    private static final int MSG_FORMAT_TIMEOUT = 2;
    /**
     * True from an accepted format request until a terminal reply or the timeout. Replies that
     * arrive after that point schedule no more polls.
     */
    private boolean formatting;
    private RecyclerView recyclerView;
    private SdCardAdapter adapter;


    /**
     * Ends every failure path: it drops the progress dialog and screen-on, then shows a one-button
     * notice.
     */
    private void showFormatFailure() {
        hideCircleProgress();
        recyclerView.setKeepScreenOn(false);
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessageText((CharSequence) getString(R.string.dc_sd_format_fail));
        messageDialog.setSingleButton(getString(R.string.know), null);
        messageDialog.show();
    }


    private void initList() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new SdCardAdapter(new SdCardAdapter.SdCardActionListener() {
            @Override
            public void openStatus() {
                Intent intent = newIntent(DeviceSDStatusActivity.class);
                startActivity(intent);
            }

            @Override
            public void format() {
                // Formatting starts only from the dialog's right button; cancel just closes the
                // dialog.
                MessageDialog messageDialog = new MessageDialog(DeviceSDCardActivity.this);
                messageDialog.setMessageText((CharSequence) getString(R.string.dc_sd_format_msg));
                messageDialog.setLeftButton(getString(R.string.cancel), (View.OnClickListener) null);
                messageDialog.setRightButton(getString(R.string.dc_format), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        startFormat();
                    }
                });
                messageDialog.show();
            }
        });
        recyclerView.setAdapter(adapter);


    }

    private void startFormat() {
        // Progress and screen-on begin before the request, so every outcome has to undo them.
        showCircleProgress(getString(R.string.dc_sd_formating));
        recyclerView.setKeepScreenOn(true);
        new FormatSdRequest(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                if (response) {
                    formatting = true;
                    // The first poll runs at about 2 s, and each reply queues the next one 2 s
                    // later. The timeout at 10 s stops whatever polls are still queued.
                    handler.sendEmptyMessageDelayed(MSG_QUERY_STATUS, 2000);
                    handler.sendEmptyMessageDelayed(MSG_FORMAT_TIMEOUT, 10000);
                } else {
                    showFormatFailure();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                showFormatFailure();
            }
        }).sendDefaultRequest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_sdcard);
        setTitle(getString(R.string.dc_sd));
        initList();
    }

    @Override
    public void handleMessage(Message msg) {
        // Handles the two delayed messages queued on the base activity's handler.
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_QUERY_STATUS:
                SdFormatStatusRequest readNameRequest = new SdFormatStatusRequest(this, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // READY and ERROR both end the flow, so the pending timeout is cancelled.
                        // Any other reply schedules another poll 2 s later while the format is
                        // still pending.
                        if ("READY".equals(response)) {
                            formatting = false;
                            handler.removeMessages(MSG_FORMAT_TIMEOUT);
                            hideCircleProgress();
                            recyclerView.setKeepScreenOn(false);
                            showSnack(getString(R.string.dc_sd_format_success));
                        } else if ("ERROR".equals(response)) {
                            formatting = false;
                            handler.removeMessages(MSG_FORMAT_TIMEOUT);
                            showFormatFailure();
                        } else if (formatting) {
                            handler.sendEmptyMessageDelayed(MSG_QUERY_STATUS, 2000);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Failed queries keep polling while formatting is true; the 10 s timeout
                        // is what limits these retries.
                        if (formatting) {
                            handler.sendEmptyMessageDelayed(MSG_QUERY_STATUS, 2000);
                        }
                    }
                });
                readNameRequest.sendDefaultRequest();
                break;
            case MSG_FORMAT_TIMEOUT:
                // Clears the flag and drops queued polls. A query already in flight can still
                // reply: "READY" then reports success, and any other non-terminal reply polls no
                // further.
                formatting = false;
                handler.removeMessages(MSG_QUERY_STATUS);
                handler.removeMessages(MSG_FORMAT_TIMEOUT);
                showFormatFailure();
                break;
        }
    }
}
