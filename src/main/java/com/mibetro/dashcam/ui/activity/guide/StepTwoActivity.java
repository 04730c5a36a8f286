/*
 * Runs the second guide step, where the user joins the dash cam's Wi-Fi. onCreate sets the icon,
 * tip text and helper views for the current plugin name and wires two buttons: one sets a waiting
 * flag and opens the system Wi-Fi settings, the other opens a Wi-Fi help page or screen. When the
 * activity resumes with the flag set, it shows a loading dialog and posts a delayed check message
 * to the inherited handler. handleMessage then clears the flag and reads the current SSID and
 * BSSID, which lead to the connection error screen, a permission dialog, an already-bound device
 * or the bind screen.
 */
package com.mibetro.dashcam.ui.activity.guide;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.ConfigManager;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.utils.DeviceUtils;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.PluginConfigs;
import com.mibetro.dashcam.ui.activity.WebViewActivity;
import com.mibetro.dashcam.ui.activity.WifiHelperActivity;
import com.mibetro.midrive.base.ui.view.CommonDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.utils.SystemUtils;

import java.util.List;

public class StepTwoActivity extends GuideBaseActivity {

    /**
     * The only message code this activity handles. It marks the delayed check of which network the
     * phone has joined.
     */
    private static final int WHAT_CHECK_WIFI = 1;

    LoadingDialog loadingDialog;

    /**
     * Set only by the connect button and cleared when the check runs, so a resume that does not
     * follow a trip to Wi-Fi settings (such as the first one) starts no check.
     */
    private boolean waitingForWifi;
    private DeviceDatabase deviceDatabase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_guide_step_two);
        setTitle(R.string.dc_guide_step_two_title);
        deviceDatabase = DeviceDatabase.getInstance(this);
        bindDeviceViews();
        findViewById(R.id.goto_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waitingForWifi = true;
                SystemUtils.openWifiSettings(StepTwoActivity.this);
            }
        });
        findViewById(R.id.wifi_helper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PluginConfigs.ParamList paramList;
                // Two plugin names open a web help page from their own parameter list. Four names
                // open the native helper screen instead. Any other name throws inside the click
                // handler.
                if ("MJDashCam".equals(getPluginName())) {
                    paramList = ConfigManager.getInstance(StepTwoActivity.this).getPluginConfigs()
                            .midrv1ParamList;
                } else if ("MAIDashCam".equals(getPluginName())) {
                    paramList = ConfigManager.getInstance(StepTwoActivity.this).getPluginConfigs()
                                ._70maiParamList;
                } else if ("MJMirrorDashCam".equals(getPluginName())
                        || "MJDashCam1s".equals(getPluginName())
                        || "MAIHisiDashCam".equals(getPluginName())
                        || "MAIHisiMirrorDashCam".equals(getPluginName())) {
                    startActivity(createIntent(WifiHelperActivity.class));
                    return;
                } else {
                    throw new IllegalArgumentException(getPluginName() + " is not an available device!");
                }
                // Reached only from the first two branches, which are the only ones that assign
                // paramList.
                Intent intent = new Intent(StepTwoActivity.this, WebViewActivity.class);
                intent.putExtra("url", paramList.h5WifiHelp);
                intent.putExtra("page_initial_title", getString(R.string.dc_webview_open_wifi));
                startActivity(intent);
            }
        });
    }

    private void bindDeviceViews() {
        ImageView icon = (ImageView) findViewById(R.id.icon);
        TextView wifiTips = (TextView) findViewById(R.id.wifi_tips);
        View wifiOriginPassword = findViewById(R.id.wifi_orgin_password);
        View wifiHelper = findViewById(R.id.wifi_helper);
        String appLabel = getAppLabel();
        // Every known plugin gets its own illustration and the same tip string with the app label
        // filled in. MAIDashCam alone shows the original-password view instead of the helper
        // button, and unknown names leave the layout defaults untouched.
        if ("MJDashCam".equals(getPluginName())) {
            icon.setImageResource(R.mipmap.dc_ic_wifi_setting);
            wifiTips.setText(getString(R.string.dc_guide_step_two_info_1, appLabel));
            wifiHelper.setVisibility(View.VISIBLE);
        } else if ("MAIDashCam".equals(getPluginName())) {
            icon.setImageResource(R.mipmap.dc_ic_70mai_wifi_setting);
            wifiTips.setText(getString(R.string.dc_guide_step_two_info_1, appLabel));
            wifiOriginPassword.setVisibility(View.VISIBLE);
        } else if ("MJMirrorDashCam".equals(getPluginName())) {
            icon.setImageResource(R.mipmap.dc_ic_mj_mirror_wifi_setting);
            wifiTips.setText(getString(R.string.dc_guide_step_two_info_1, appLabel));
            wifiHelper.setVisibility(View.VISIBLE);
        } else if ("MJDashCam1s".equals(getPluginName())) {
            icon.setImageResource(R.mipmap.dc_ic_midrv2_wifi_setting);
            wifiTips.setText(getString(R.string.dc_guide_step_two_info_1, appLabel));
            wifiHelper.setVisibility(View.VISIBLE);
        } else if ("MAIHisiDashCam".equals(getPluginName())) {
            icon.setImageResource(R.mipmap.dc_ic_hisi_wifi_setting);
            wifiTips.setText(getString(R.string.dc_guide_step_two_info_1, appLabel));
            wifiHelper.setVisibility(View.VISIBLE);
        } else if ("MAIHisiMirrorDashCam".equals(getPluginName())) {
            icon.setImageResource(R.mipmap.dc_ic_hisi_mirror_wifi_setting);
            wifiTips.setText(getString(R.string.dc_guide_step_two_info_1, appLabel));
            wifiHelper.setVisibility(View.VISIBLE);
        }

    }

    private String getAppLabel() {
        PackageManager pm = null;
        try {
            pm = getApplicationContext().getPackageManager();
            // getApplicationLabel returns a CharSequence. It is cast to String so it can be
            // formatted into the tip text.
            return (String) pm.getApplicationLabel(pm.getApplicationInfo(getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return (String) pm.getApplicationLabel(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (waitingForWifi) {
            showLoading();
            // Dropping any pending check before posting a new one keeps checks from stacking if
            // the activity resumes twice within the 3000 ms delay.
            handler.removeMessages(WHAT_CHECK_WIFI);
            handler.sendEmptyMessageDelayed(WHAT_CHECK_WIFI, 3000);
        }
    }

    // Checks whether the phone has joined the dash cam's Wi-Fi after returning from the settings screen
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == WHAT_CHECK_WIFI) {
            hideLoading();
            // Cleared before any branch so that later resumes stay quiet until the connect button
            // is pressed again.
            waitingForWifi = false;
            boolean isWifiConnected = SystemUtils.isWifiConnected(StepTwoActivity.this);
            if (!isWifiConnected) {
                startActivity(createIntent(ConectErrorActivity.class));
                return;
            }
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            String bssid = wifiInfo.getBSSID();
            // This is a substring test against the plugin's SSID prefix. Android usually reports
            // the SSID wrapped in double quotes, which a prefix test would not match.
            if (!TextUtils.isEmpty(ssid) && ssid.contains(DeviceUtils.getSsidPrefix(getPluginName()))) {
                // The BSSID serves as the device id below. When it is not a valid MAC, the message
                // tells the user that location permission may be missing. The dialog cannot be
                // cancelled, and both of its buttons end the guide.
                if (DeviceUtils.isInvalidMac(bssid)) {
                    CommonDialog errorDialog = new CommonDialog(this);
                    errorDialog.setMessage(getString(R.string.cont_get_mac_may_no_location_permission));
                    errorDialog.setCancelable(false);
                    errorDialog.setLeftButton(getString(R.string.permission_denied_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            exitGuide(true);
                        }
                    });
                    errorDialog.setRightButton(getString(R.string.goto_set), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SystemUtils.openAppSettings(StepTwoActivity.this);
                            exitGuide(true);
                        }
                    });
                    errorDialog.show();
                    return;
                }
                // Past devices stored for this plugin are compared with the BSSID, ignoring letter
                // case. A null or empty history falls through to binding.
                List<DBDevice> history = deviceDatabase.getDevices(getPluginName());
                if (history != null && history.size() > 0) {
                    for (DBDevice dbDevice : history) {
                        if (dbDevice.getDeviceId().equalsIgnoreCase(bssid)) {
                            // Device is already bound: no need to bind again
                            DeviceUtils.openBoundDevice(this, bssid);
                            exitGuide(false);
                            return;
                        }
                    }
                }
                // The network matches the plugin but is not yet bound, so the flow moves on to the
                // bind step.
                startActivity(createIntent(BindActivity.class));
                return;
            }
            // Reached when Wi-Fi is connected but the SSID is empty or lacks the plugin's prefix.
            startActivity(createIntent(ConectErrorActivity.class));
        }
    }

    @Override
    public void showLoading() {
        // Any dialog still showing is dismissed before a new one is made, so at most one loading
        // dialog is held and shown. It cannot be cancelled, so the user cannot skip the check.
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
        // Setting the field back to null makes repeated calls harmless. handleMessage calls this
        // before acting on its result.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
