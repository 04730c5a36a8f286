/*
 * Shows the dash cam's SD card state and free space, and runs a card format by sending a request
 * and then polling. onCreate finds the status fragment and calls loadSdStatus. That method fetches
 * the menu settings, fills an SDSpace for the fragment and hides the format button for statuses
 * that rule out formatting. Once a format is confirmed and accepted, the activity's handler queues
 * a poll every 2 s and one timeout at 10 s; handleMessage treats the pending timeout message as
 * the sign that the format is still live. A second poll, gated by checkingStatus, repeats while
 * the card reports a checking state.
 */
package com.mibetro.dashcam.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request.MenuSettingsRequest;
import com.mibetro.dashcam.request.SdFormatStatusRequest;
import com.mibetro.dashcam.request.SdStatusRequest;
import com.mibetro.dashcam.request.FormatSdRequest;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.model.SDSpace;
import com.mibetro.dashcam.ui.fragment.FragmentDeviceSDStatus;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;

public class DeviceSDStatusActivity extends BaseDeviceActivity {

    private TextView formatButton;
    /**
     * Last status decoded from the menu settings in loadSdStatus; the button visibility and the
     * checking poll are both chosen from it.
     */
    private SDSTATUS sdStatus;
    /**
     * True while the checking poll runs. loadSdStatus sets it when it sees CHECKING, and a final
     * reply clears it, so replies that arrive later are ignored.
     */
    private boolean checkingStatus;
    private FragmentDeviceSDStatus sdStatusFragment;

    /**
     * What codes handled in handleMessage. The format poll and the format timeout work as a pair;
     * the status poll is separate.
     */
    private static final int MSG_FORMAT_POLL = 1;
    private static final int MSG_FORMAT_TIMEOUT = 2;
    private static final int MSG_STATUS_POLL = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_sdcard_status);
        setTitle(getString(R.string.dc_sd_status));
        formatButton = (TextView) findViewById(R.id.sdcard_format);
        formatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MessageDialog messageDialog = new MessageDialog(DeviceSDStatusActivity.this);
                messageDialog.setMessageText(getString(R.string.dc_sd_format_msg));
                messageDialog.setLeftButton(getString(R.string.cancel), null);
                messageDialog.setRightButton(getString(R.string.dc_format), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        formatSdCard();
                    }
                });
                messageDialog.show();
            }
        });
        sdStatusFragment = (FragmentDeviceSDStatus)
                getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // Shows the spinner on first load. formatButton and sdStatusFragment must be assigned
        // before this call, because the response touches both.
        loadSdStatus(true);
    }

    private void formatSdCard() {
        showCircleProgress(getString(R.string.dc_sd_formating));
        // Keeps the screen on for the whole format. showFormatFailed clears it, and so does either
        // callback of loadSdStatus, which is how a successful format ends.
        formatButton.setKeepScreenOn(true);
        FormatSdRequest request = new FormatSdRequest(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean value) {
                if (value) {
                    // The first poll goes out at 2 s, and each inconclusive reply queues another
                    // one 2 s later. If neither READY nor ERROR comes back within 10 s,
                    // MSG_FORMAT_TIMEOUT fires and the format is reported as failed.
                    handler.sendEmptyMessageDelayed(MSG_FORMAT_POLL, 2000);
                    handler.sendEmptyMessageDelayed(MSG_FORMAT_TIMEOUT, 10000);
                } else {
                    showFormatFailed();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                showFormatFailed();
            }
        });
        request.sendDefaultRequest();
    }

    /**
     * Common ending for a rejected request, a request error, an ERROR reply and the timeout. It
     * undoes the spinner and the keep-screen-on from formatSdCard.
     */
    private void showFormatFailed() {
        hideCircleProgress();
        formatButton.setKeepScreenOn(false);
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessageText(getString(R.string.dc_sd_format_fail));
        messageDialog.setSingleButton(getString(R.string.know), null);
        messageDialog.show();
    }

    /**
     * The dialog flag only decides whether a spinner is shown. The refresh after a successful
     * format passes false, because the format spinner is still up and is hidden by the response
     * here.
     */
    public void loadSdStatus(boolean dialog) {
        if (dialog) {
            showCircleProgress();
        }
        MenuSettingsRequest request = new MenuSettingsRequest(this, new ResponseListener<MenuSettings>() {
            @Override
            public void onResponse(MenuSettings menuSettings) {
                hideCircleProgress();
                formatButton.setKeepScreenOn(false);
                if (menuSettings != null) {
                    hideFullScreenError();
                    // Decodes the raw card status string into SDSTATUS; the same helper decodes
                    // the final reply of the checking poll.
                    sdStatus = DashCamUtils.getSdStatus(menuSettings.getApkTFStatus());
                    SDSpace sdSpace = new SDSpace();
                    sdSpace.setTotalSpace(menuSettings.getApkStorage());
                    sdSpace.setPhotoSpace(menuSettings.getApkPhotoStorageAvailable());
                    sdSpace.setEventSpace(menuSettings.getApkEventStorageAvailable());
                    sdSpace.setNormalSpace(menuSettings.getApkNormalStorageAvailable());
                    sdSpace.setParkSpace(menuSettings.getApkParkStorageAvailable());

                    // The fragment gets "16" when the platform name equals that literal and "8"
                    // otherwise.
                    sdStatusFragment.setStatusInfo("MAIDashCam1s".equals(getPlatformName()) ? "16" : "8");
                    sdStatusFragment.updateSpace(sdSpace, sdStatus);
                    updateFormatButton(sdStatus);
                    // Only CHECKING starts the status poll; any other status is shown as final.
                    if (SDSTATUS.CHECKING == sdStatus) {
                        checkingStatus = true;
                        handler.sendEmptyMessageDelayed(MSG_STATUS_POLL, 2000);
                    }
                } else {
                    // A null settings object is handled like a network error. The retry reloads
                    // with the spinner.
                    showFullScreenNetError(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.dc_connect_device_error), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadSdStatus(true);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
                formatButton.setKeepScreenOn(false);
                showFullScreenNetError(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.dc_connect_device_error), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadSdStatus(true);
                    }
                });
            }
        });
        request.fetch();
    }

    /**
     * Hides the button for the six listed statuses and shows it otherwise. A null status also
     * shows the button, since equals(null) is false for each constant.
     */
    public void updateFormatButton(SDSTATUS status) {
        if (SDSTATUS.NONO.equals(status)
                || SDSTATUS.CHECKING.equals(status)
                || SDSTATUS.LOWCAP.equals(status)
                || SDSTATUS.BREAKEN.equals(status)
                || SDSTATUS.LOWCLASS.equals(status)
                || SDSTATUS.AGED.equals(status)
                ) {
            formatButton.setVisibility(View.GONE);
        } else {
            formatButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (MSG_FORMAT_POLL == msg.what) {
            SdFormatStatusRequest request = new SdFormatStatusRequest(this, new ResponseListener<String>() {
                @Override
                public void onResponse(String s) {
                    // Replies that arrive after the timeout has reported failure are dropped.
                    if (!handler.hasMessages(MSG_FORMAT_TIMEOUT)) {
                        return;
                    }
                    // READY removes the timeout, so any later poll reply fails the guard above and
                    // is dropped. The reload runs 100 ms later without a new spinner.
                    if ("READY".equals(s)) {
                        showSnack(getString(R.string.dc_sd_format_success));
                        handler.removeMessages(MSG_FORMAT_TIMEOUT);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadSdStatus(false);
                            }
                        }, 100);
                    } else if ("ERROR".equals(s)) {
                        handler.removeMessages(MSG_FORMAT_TIMEOUT);
                        showFormatFailed();
                    } else {
                        // Any other reply, such as an in-progress value, polls again in 2 s while
                        // the timeout is still pending.
                        handler.sendEmptyMessageDelayed(MSG_FORMAT_POLL, 2000);
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    // A failed poll retries only while the format is still live; after the timeout
                    // or a final reply it stops.
                    if (!handler.hasMessages(MSG_FORMAT_TIMEOUT)) {
                        return;
                    }
                    handler.sendEmptyMessageDelayed(MSG_FORMAT_POLL, 2000);
                }
            });
            request.sendDefaultRequest();
        } else if (MSG_FORMAT_TIMEOUT == msg.what) {
            // Removing both messages makes a poll that is still in flight fail its hasMessages
            // guard, so failure is reported only once.
            handler.removeMessages(MSG_FORMAT_POLL);
            handler.removeMessages(MSG_FORMAT_TIMEOUT);
            showFormatFailed();
        } else if (MSG_STATUS_POLL == msg.what) {
            SdStatusRequest request = new SdStatusRequest(this, new ResponseListener<String>() {
                @Override
                public void onResponse(String s) {
                    if (!checkingStatus) {
                        return;
                    }

                    // Only "Optimizing" keeps polling. Any other value is treated as final and
                    // passed to getSdStatus.
                    if (!"Optimizing".equals(s)) {
                        checkingStatus = false;
                        // Only the status is refreshed here; the space figures keep the values
                        // from loadSdStatus.
                        sdStatusFragment.updateStatus(DashCamUtils.getSdStatus(s));
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_STATUS_POLL, 2000);
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    if (!checkingStatus) {
                        return;
                    }
                    handler.sendEmptyMessageDelayed(MSG_STATUS_POLL, 2000);
                }
            });
            request.sendDefaultRequest();
        }
    }
}
