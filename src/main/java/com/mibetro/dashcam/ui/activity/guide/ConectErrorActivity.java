/*
 * Shows which Wi-Fi network the phone is on when it is not the dashcam's, and checks again every 3
 * s. checkWifi is the one decision point. A wrong or missing network updates the text and, through
 * showWifiStatus, schedules the next check. A matching network whose BSSID is already stored ends
 * the guide, and any other matching network opens BindActivity. The recheck message loops through
 * handleMessage back to checkWifi, and onPause and onResume stop and restart that loop.
 */
package com.mibetro.dashcam.ui.activity.guide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.db.DeviceDatabase;
import com.mibetro.dashcam.utils.DeviceUtils;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.midrive.base.ui.view.CustomDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog;

import java.util.List;

/**
 *
 * description:
 *
 * 1 . 提示现在连接的是什么热点；
 * 2 . 手动去wifi连接界面；
 * 3. 自动检测，连接上后自动跳转;
 *
 */
public class ConectErrorActivity extends GuideBaseActivity {
    /**
     * The only message this screen handles; each one triggers a fresh checkWifi.
     */
    private static final int MSG_RECHECK_WIFI = 1;

    private TextView currentWifiText;
    /**
     * Set when the user opens the Wi-Fi settings and never cleared, so every later resume shows
     * the loading dialog until the next check runs.
     */
    private boolean gotoSettings;
    /** A recheck was pending when the screen paused; onResume posts it again. */
    private boolean recheckPending;

    private DeviceDatabase deviceDb;
    LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_guide_connect_error);

        setTitle(R.string.dc_guide_connect_error);

        if ("MAIDashCam".equals(getPluginName())) {
            findViewById(R.id.text2).setVisibility(View.VISIBLE);
            findViewById(R.id.text3).setVisibility(View.VISIBLE);
        }

        deviceDb = DeviceDatabase.getInstance(this);

        currentWifiText = (TextView) findViewById(R.id.current_wifi);

        findViewById(R.id.goto_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before leaving, so onResume knows to show loading and to check
                // again 3 s after the user returns.
                gotoSettings = true;
                com.mibetro.midrive.base.utils.SystemUtils.openWifiSettings(ConectErrorActivity.this);
            }
        });

        checkWifi();
    }

    /**
     * Only the wrong-network, not-connected and Wi-Fi-off paths reach showWifiStatus and so
     * reschedule. The permission dialog, stored-device and bind paths schedule nothing here.
     */
    public void checkWifi() {
        if (com.mibetro.midrive.base.utils.SystemUtils.isWifiEnabled(this)) {
            if (com.mibetro.midrive.base.utils.SystemUtils.isWifiConnected(this)) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String ssid = wifiInfo.getSSID();
                String bssid = wifiInfo.getBSSID();

                if (TextUtils.isEmpty(ssid) || !ssid.contains(DeviceUtils.getSsidPrefix(getPluginName()))) {
                    showWifiStatus(true, true, ssid);
                } else {
                    //无法获取mac地址，可能缺少定位权限
                    if (DeviceUtils.isInvalidMac(bssid)) {
                        CustomDialog dialog = new CustomDialog(this);
                        dialog.setMessage(getString(R.string.cont_get_mac_may_no_location_permission));
                        dialog.setCancelable(false);
                        dialog.setNegativeButton(getString(R.string.permission_denied_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitGuide(true);
                            }
                        });
                        dialog.setPositiveButton(getString(R.string.goto_set), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                com.mibetro.midrive.base.utils.SystemUtils.gotoAppSettings(ConectErrorActivity.this);
                                exitGuide(true);
                            }
                        });
                        dialog.show();
                        return;
                    }
                    // A BSSID equal, ignoring case, to a stored device id for this plugin makes
                    // that device current and leaves the guide without binding again. No match, an
                    // empty list or null falls through to BindActivity.
                    List<DBDevice> devices = deviceDb.queryDevices(getPluginName());
                    if (null != devices && devices.size() > 0) {
                        for (DBDevice device : devices) {
                            if (device.getDeviceId().equalsIgnoreCase(bssid)) {
                                DeviceUtils.setCurrentDevice(this, bssid);
                                exitGuide(false);
                                return;
                            }
                        }
                    }

                    startActivity(createIntent(BindActivity.class));
                }
            } else {
                showWifiStatus(true, false, null);
            }
        } else {
            showWifiStatus(false, false, null);
        }
    }

    public void showWifiStatus(boolean wifiEnabled, boolean connected, String currentWifiName) {
        if (!wifiEnabled) {
            currentWifiText.setText(R.string.dc_connect_no_wifi);
        } else if (!connected) {
            currentWifiText.setText(R.string.dc_connect_nothing);
        } else {
            String currentSSID = "";
            if (!TextUtils.isEmpty(currentWifiName)) {
                // Strips one pair of surrounding quotes; for example, a name given as abc wrapped
                // in quotes becomes abc. The length check stops a lone quote character, which both
                // starts and ends with a quote, from reaching substring(0, -1).
                if (currentWifiName.length() >= 2 && currentWifiName.startsWith("\"") && currentWifiName.endsWith("\"")) {
                    currentSSID = currentWifiName.replaceFirst("\"", "");
                    currentSSID = currentSSID.substring(0, currentSSID.length() - 1);
                } else {
                    currentSSID = currentWifiName;
                }
            }
            SpannableString spannableString = new SpannableString(getString(R.string.dc_guide_connect_current_wifi, currentSSID));
            Drawable d = getResources().getDrawable(R.mipmap.dc_ic_wifi_grey);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            // The first two characters of the formatted text are drawn as the grey Wi-Fi icon, so
            // the string resource must reserve them.
            spannableString.setSpan(imageSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            currentWifiText.setText(spannableString);
        }

        // Removing the pending message first keeps at most one recheck queued, however often this
        // runs.
        handler.removeMessages(MSG_RECHECK_WIFI);
        handler.sendEmptyMessageDelayed(MSG_RECHECK_WIFI, 3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from settings shows loading and waits 3 s before checking. Otherwise only a
        // recheck cancelled by onPause is posted again. The first resume after onCreate adds
        // nothing, because both flags start false.
        if (gotoSettings) {
            showLoading();
            handler.removeMessages(MSG_RECHECK_WIFI);
            handler.sendEmptyMessageDelayed(MSG_RECHECK_WIFI, 3000);
        } else if (recheckPending) {
            handler.sendEmptyMessageDelayed(MSG_RECHECK_WIFI, 3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideLoading();
        // Stops polling while in the background, so a recheck cannot open screens or dialogs then;
        // onResume starts it again.
        recheckPending = handler.hasMessages(MSG_RECHECK_WIFI);
        handler.removeMessages(MSG_RECHECK_WIFI);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case MSG_RECHECK_WIFI:
                // Loading is dismissed before the check, so it does not cover a dialog or new
                // screen that checkWifi opens.
                hideLoading();
                checkWifi();
                break;
        }
    }

    @Override
    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
