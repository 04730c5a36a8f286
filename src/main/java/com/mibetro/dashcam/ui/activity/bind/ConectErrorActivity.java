/*
 * Shown when the phone is not on the camera's Wi-Fi, it keeps rechecking the connection and sends
 * the user on once the right network appears. onCreate runs checkWifiConnection right away. Every
 * outcome that stays on this screen ends in updateWifiStatus, which refreshes the status text and
 * posts MSG_CHECK_WIFI 3000 ms later; handleMessage then runs the check again, which forms a poll
 * loop. onPause drops the queued check and onResume restores it, so no check runs while the screen
 * is hidden. Navigation uses the category, plugin name and WifiConnectParam held by
 * GuideBaseActivity.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.FWUpgradeActivity;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideWelcomeActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.TirePressureMainActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.NetworkUtils;

public class ConectErrorActivity extends GuideBaseActivity {

    private static final String TAG2 = ConectErrorActivity.class.getSimpleName();
    /**
     * The same value is used to post, remove and recognise the delayed recheck.
     */
    private static final int MSG_CHECK_WIFI = 1;
    private TextView gotoConnectButton;
    private TextView currentWifiText;
    /**
     * Set when the user opens Wi-Fi settings from this screen and never cleared here, so every
     * later resume shows the loading dialog and schedules a check.
     */
    private boolean connectClicked = false;
    /** A check was pending when the screen paused; onResume posts it again. */
    private boolean checkPending;

    private DeviceDbService deviceDbManager;

    LoadingDialog loadingDialog;

    /**
     * Does nothing when no dialog is open, so onPause and handleMessage can call it
     * unconditionally.
     */
    @Override
    public void hideCircleProgress() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Dismisses any earlier dialog first, so at most one non-cancelable loading dialog is open; it
     * stays until hideCircleProgress runs.
     */
    @Override
    public void showCircleProgress() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * The order of checks matters: a WifiConnectParam from the caller is matched first, then a
     * device already stored, then a camera that can be bound. Only when none of these navigates
     * does it fall through to updateWifiStatus, which keeps polling. The paths that navigate or
     * show the MAC dialog return early, so no further check is posted.
     */
    public void checkWifiConnection() {
        boolean openWifi = NetworkUtils.isWifiEnabled(this);

        if (openWifi) {
            if (NetworkUtils.isWifiConnected(this)) {
                WifiInfo wifiInfo = NetworkUtils.getConnectionInfo(this);
                String wifiSSID = null;
                String wifiMac = null;
                if (wifiInfo != null) {
                    wifiSSID = wifiInfo.getSSID();
                }
                if (wifiInfo != null) {
                    wifiMac = wifiInfo.getBSSID();
                }

                AppLog.logDebug(TAG2, " ssid :" + wifiSSID + "  bssid :" + wifiMac);

                DashCam model = null;
                boolean needBinding = false;

                // With a WifiConnectParam, only a BSSID equal to its MAC (case ignored) counts;
                // any other network just updates the status and keeps polling.
                if (getWifiConnectParam() != null) {
                    if (getWifiConnectParam().getMac().equalsIgnoreCase(wifiMac)) {
                        BaseProjectActivity.finishActivities(this, true,WifiConnectActivity.class.getName());
                        // Type picks the destination: 1 opens the device guide, 2 tire pressure, 3
                        // the firmware upgrade with the device ID and the param's extras, and any
                        // other value the main screen for the param's device ID.
                        switch (getWifiConnectParam().getType()) {
                            case 1:
                                DeviceGuideWelcomeActivity.startWithPlugin(this, getPluginName(), getWifiConnectParam().getData());
                                break;
                            case 2:
                                TirePressureMainActivity.launch(this, getWifiConnectParam().getData());
                                break;
                            case 3:
                                Intent intent = new Intent(this, FWUpgradeActivity.class);
                                intent.putExtra("deviceId", getWifiConnectParam().getDeviceId());
                                intent.putExtras(getWifiConnectParam().getData());
                                startActivity(intent);
                                break;
                            default:
                                DashCamUtils.startMainWithDevice(this, getWifiConnectParam().getDeviceId());
                                break;
                        }
                        // false skips the cleanup, but the broadcast still finishes every open
                        // guide screen, this one included.
                        exitGuide(false);
                        return;
                    }
                } else {
                    // A device already stored under this BSSID skips binding and opens the main
                    // screen directly, with its own device ID.
                    DBDevice device = deviceDbManager.findDeviceByIdOrWifiMac(wifiMac);
                    if (null != device) {
                        DashCamUtils.startMainWithDevice(this, device.getDeviceId());
                        exitGuide(false);
                        return;
                    }

                    // A category of 0 or more means the SSID is looked up as a camera name.
                    // Otherwise onCreate has already made sure a plugin name exists, and the SSID
                    // only needs to contain that plugin's Wi-Fi prefix; model stays null on that
                    // path.
                    if (!TextUtils.isEmpty(wifiSSID)) {
                        if (getCategory() >= 0) {
                            model = DashCamManager.getInstance(getApplicationContext()).findDashCamByName(wifiSSID);
                            if (null != model && BaseApplication.from(this).canRegisterPlugin(model)) {
                                // Cameras that support BLE leave for the BLE guide route with
                                // their plugin name; only this screen finishes, not the whole
                                // guide.
                                if (model.supportBLE()) {
                                    DashCamUtils.getAppName(BaseApplication.getAppContext());
                                    Bundle arguments = new Bundle();
                                    arguments.putString(KEY_PLUGIN, model.getPlugin());
                                    NavigationUtils.navigateInContext("/dashcam/ble/step/one", this, arguments);
                                    finish();
                                    return;
                                } else {
                                    needBinding = true;
                                }
                            }
                        } else {
                            if (wifiSSID.contains(DashCamUtils.getWifiPrefix(getPluginName()))) {
                                needBinding = true;
                            }
                        }
                    }

                    if (needBinding) {
                        // A MAC that the helper rejects is reported as a possible
                        // location-permission problem. Both buttons end the guide with cleanup,
                        // and the right one opens app settings first.
                        if (DashCamUtils.isInvalidMac(wifiMac)) {
                            MessageDialog messageDialog = new MessageDialog(this);
                            messageDialog.setMessageText(getString(R.string.cont_get_mac_may_no_location_permission));
                            messageDialog.setCancelable(false);
                            messageDialog.setLeftButton(getString(R.string.permission_denied_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    exitGuide(true);
                                }
                            });
                            messageDialog.setRightButton(getString(R.string.goto_set), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppHelper.openAppSettings(ConectErrorActivity.this);
                                    exitGuide(true);
                                }
                            });
                            messageDialog.show();
                            return;
                        } else {
                            // model is set only on the category path; on the prefix path the
                            // plugin name from the intent is kept and forwarded by createIntent.
                            if (null != model) {
                                setPluginName(model.getPlugin());
                            }
                            startActivity(createIntent(BindActivity.class));
                            return;
                        }
                    }
                }
                // Connected to a network that led nowhere: show its name and keep polling.
                updateWifiStatus(true, true, wifiSSID);
            } else {
                updateWifiStatus(true, false, null);
            }
        } else {
            updateWifiStatus(false, false, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_guide_connect_error);
        setTitle(R.string.dc_wifi_connect_fail);
        gotoConnectButton = findViewById(R.id.goto_connect);
        deviceDbManager = DeviceDbService.getInstance(this);
        currentWifiText = findViewById(R.id.current_wifi);
        // Records the click so that onResume, after the user returns from Wi-Fi settings, shows
        // progress and checks again.
        gotoConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectClicked = true;
                AppHelper.openWifiSettings(ConectErrorActivity.this);
            }
        });
        // The first check runs at once; later ones come from the 3000 ms messages.
        checkWifiConnection();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideCircleProgress();
        // Pending checks are dropped while paused. onResume restarts them if one was pending or
        // the connect button was used.
        checkPending = handler.hasMessages(MSG_CHECK_WIFI);
        handler.removeMessages(MSG_CHECK_WIFI);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the settings button, the dialog covers the 3000 ms wait and handleMessage hides it
        // before the check. Removing queued messages first keeps only one check pending.
        if (connectClicked) {
            showCircleProgress();
            handler.removeMessages(MSG_CHECK_WIFI);
            handler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 3000);
        } else if (checkPending) {
            handler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 3000);
        }
    }


    /**
     * opend false shows the no-Wi-Fi text, connected false shows the not-connected text, and
     * otherwise the SSID is shown. Each branch ends by replacing any queued check with one 3000 ms
     * later, which keeps the poll loop going.
     */
    public void updateWifiStatus(boolean opend, boolean connected, String ssid) {
        if (!opend) {
            currentWifiText.setText(R.string.dc_connect_no_wifi);
        } else if (!connected) {
            currentWifiText.setText(R.string.dc_connect_nothing);
        } else {
            String ssitId = ssid;
            if (!TextUtils.isEmpty(ssitId)) {
                // strip the surrounding quotes Android adds to the SSID
                if (ssitId.length() >= 2 && ssitId.startsWith("\"") && ssitId.endsWith("\"")) {
                    // Example: an SSID of Cam wrapped in double quotes loses the first quote here
                    // and the last one below, leaving Cam. Strings shorter than 2 characters, or
                    // without quotes at both ends, are shown unchanged.
                    ssitId = ssitId.replaceFirst("\"", "");
                    ssitId = ssitId.substring(0, ssitId.length() - 1);
                }
            } else {
                // A null or empty SSID shows the connected text with a blank name.
                ssitId = "";
            }
            currentWifiText.setText(getString(R.string.dc_wifi_connect_current_wifi, ssitId));
        }
        handler.removeMessages(MSG_CHECK_WIFI);
        handler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 3000);

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == MSG_CHECK_WIFI) {
            // Hides any loading dialog from onResume before the check can navigate or reschedule.
            hideCircleProgress();
            checkWifiConnection();
        }
    }
}
