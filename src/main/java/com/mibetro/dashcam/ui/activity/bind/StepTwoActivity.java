/*
 * Guides the user to join the camera's Wi-Fi, sends them to the system Wi-Fi settings, and checks
 * the connection when they return. setupViews picks the icon, tip text, and whether the help link
 * or the password hint is shown, all from the plugin name. Tapping connect sets needCheckWifi, so
 * the next onResume posts CHECK_WIFI_MESSAGE 3000 ms later, and handleMessage then tests the
 * current SSID against the plugin's prefix. A matching BSSID that is already saved becomes the
 * current device and ends the guide. A new one moves on to BindActivity, and any other result
 * opens ConectErrorActivity.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.ConfigManager;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.WebViewActivity;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.ActivityTracker;
import com.mibetro.midrive.base.utils.DebugLog;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog;

import java.util.List;

/**
 * 第二步，连接WIFI
 */
public class StepTwoActivity extends GuideBaseActivity {
    private static final String TAG = StepTwoActivity.class.getSimpleName();
    /**
     * What-code of the delayed connection check that onResume posts and handleMessage consumes.
     */
    private static final int CHECK_WIFI_MESSAGE = 1;
    private DeviceDatabase deviceDb;
    private TextView connectButton;

    /**
     * Set by the connect button and cleared only just before BindActivity or ConectErrorActivity
     * is started. Until then every onResume, including a return from location settings, schedules
     * another check.
     */
    boolean needCheckWifi;
    /**
     * At most one dialog is referenced at a time: showCircleProgress dismisses the previous one
     * before creating the next, and hideCircleProgress dismisses it and nulls the field.
     */
    LoadingDialog loadingDialog;

    /**
     * Reads the app's label through the package manager, for use as the argument of the step-two
     * tip string.
     */
    private String getAppName() {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try {
            pm = getApplicationContext().getPackageManager();
            ai = pm.getApplicationInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) pm.getApplicationLabel(ai);
    }

    private void setupViews() {
        ImageView iconView = (ImageView) findViewById(R.id.icon);
        TextView tipsView = (TextView) findViewById(R.id.wifi_tips);
        View wifiPassword = findViewById(R.id.wifi_orgin_password);
        View helperView = findViewById(R.id.wifi_helper);
        connectButton = (TextView) findViewById(R.id.goto_connect);

        // Every branch fills the tip with the same format string and the app name. The branches
        // differ in the icon and in whether the help link or the password hint is made visible. A
        // name that matches no branch leaves the layout defaults in place.
        String appName = getAppName();
        if ("MJDashCam".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_wifi_setting);
            tipsView.setText(getString(R.string.dc_guide_step_two_info_1, appName));
            helperView.setVisibility(View.VISIBLE);
        } else if ("MAIDashCam".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_70mai_wifi_setting);
            tipsView.setText(getString(R.string.dc_guide_step_two_info_1, appName));
            wifiPassword.setVisibility(View.VISIBLE);
        } else if ("MJMirrorDashCam".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_mj_mirror_wifi_setting);
            tipsView.setText(getString(R.string.dc_guide_step_two_info_1, appName));
            helperView.setVisibility(View.VISIBLE);
        } else if ("MJDashCam1s".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_midrv2_wifi_setting);
            tipsView.setText(getString(R.string.dc_guide_step_two_info_1, appName));
            helperView.setVisibility(View.VISIBLE);
        } else if ("MAIHisiDashCam".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_hisi_wifi_setting);
            tipsView.setText(getString(R.string.dc_guide_step_two_info_1, appName));
            helperView.setVisibility(View.VISIBLE);
        } else if ("MAIHisiMirrorDashCam".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_hisi_mirror_wifi_setting);
            tipsView.setText(getString(R.string.dc_guide_step_two_info_1, appName));
            helperView.setVisibility(View.VISIBLE);
        } else if ("MAIHisiDashCam2".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_hisi2_wifi_setting);
            tipsView.setText(getString(R.string.dc_guide_step_two_info_1, appName));
            wifiPassword.setVisibility(View.VISIBLE);
        } else if ("MAIDashCam1s".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_70mai1s_wifi_setting);
            tipsView.setText(getString(R.string.dc_guide_step_two_info_1, appName));
            wifiPassword.setVisibility(View.VISIBLE);
        } else if ("MAIStreamMediaDashCam".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_hisi_stream_media_wifi_setting);
            tipsView.setText(getString(R.string.dc_guide_step_two_info_1, appName));
            helperView.setVisibility(View.GONE);
        } else if ("MaiDashCamLowCostDown".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_mailowcost_wifi_setting);
            tipsView.setText(getString(R.string.dc_guide_step_two_info_1, appName));
            helperView.setVisibility(View.VISIBLE);
        } else if ("MAI4KHisiDashCam".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.ic_device_guide_two_dr0011);
            tipsView.setText(getString(R.string.dc_guide_step_two_info_1, appName));
            helperView.setVisibility(View.VISIBLE);
            // This is the only plugin that also restyles the connect button.
            connectButton.setBackground(getResources().getDrawable(R.drawable.btn_lightseagreen_round));
            connectButton.setTextColor(getResources().getColor(R.color.dc_colorPrimaryDark));
        } else if ("Mai16HisDashCam".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_step_two_wifi_dr0016);
            tipsView.setText(getString(R.string.dc_guide_step_two_info_1, appName));
            helperView.setVisibility(View.VISIBLE);
        } else if ("Mai1300HisDashCam".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_step_two_wifi_dr1300);
            tipsView.setText(getString(R.string.dc_guide_step_two_info_1, appName));
            helperView.setVisibility(View.GONE);
        } else if ("Mai2500HisiDashCam".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_step_two_wifi_dr2500);
            tipsView.setText(getString(R.string.dc_guide_step_two_info_1, appName));
            helperView.setVisibility(View.VISIBLE);
        } else if ("Mai2500HisiDashCamInland".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_step_two_wifi_dr2500_inland);
            tipsView.setText(getString(R.string.dc_guide_step_two_info_1, appName));
            helperView.setVisibility(View.VISIBLE);
        } else if ("Mai2800HisiDashCam".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_step_two_wifi_dr2800);
            tipsView.setText(getString(R.string.dc_guide_step_two_info_1, appName));
            helperView.setVisibility(View.VISIBLE);
        } else if ("Mai2400HisiDashCam".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_step_two_wifi_dr2400);
            tipsView.setText(getString(R.string.dc_guide_step_two_info_1, appName));
            helperView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideCircleProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_guide_step_two);
        setTitle(R.string.dc_guide_step_two_title);
        deviceDb = DeviceDatabase.getInstance(this);
        setupViews();
        // needCheckWifi is set before leaving for settings, so the check runs in onResume once the
        // user comes back.
        connectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoading();
                needCheckWifi = true;
                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(i);
            }
        });

        // Only these three plugin names supply a Wi-Fi help page and the step-two title. For any
        // other plugin, only the current activity title goes into the bundle.
        findViewById(R.id.wifi_helper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                if ("MJDashCam".equals(getPluginName())) {
                    bundle.putString("page_initial_title", getString(R.string.dc_step_2_title));
                    bundle.putString("url", ConfigManager.getInstance(StepTwoActivity.this).getPluginConfigs().midrv1ParamList.h5WifiHelp);
                } else if ("MJDashCam1s".equals(getPluginName())) {
                    bundle.putString("page_initial_title", getString(R.string.dc_step_2_title));
                    bundle.putString("url", ConfigManager.getInstance(StepTwoActivity.this).getPluginConfigs().midrv2ParamList.h5WifiHelp);
                } else if ("MJMirrorDashCam".equals(getPluginName())) {
                    bundle.putString("page_initial_title", getString(R.string.dc_step_2_title));
                    bundle.putString("url", ConfigManager.getInstance(StepTwoActivity.this).getPluginConfigs().MJMirrorParamList.h5WifiHelp);
                } else {
                    bundle.putString("page_initial_title", getTitle().toString());
                }
                ActivityNavigator.startActivity(StepTwoActivity.this, WebViewActivity.class, bundle);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing any pending check first keeps at most one in the queue, even when onResume runs
        // several times. The check then fires 3000 ms after the latest resume.
        if (needCheckWifi) {
            showLoading();
            handler.removeMessages(CHECK_WIFI_MESSAGE);
            handler.sendEmptyMessageDelayed(CHECK_WIFI_MESSAGE, 3000);
        }
    }

    @Override
    public void showCircleProgress() {
        // An existing dialog is dismissed first, so a second call does not leave an earlier dialog
        // showing with no reference left to it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Loading is dismissed before any branch, so the spinner ends whatever the outcome.
        if (msg.what == CHECK_WIFI_MESSAGE) {
            dismissLoading();
            if (ActivityTracker.isWifiConnected(this)) {
                WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = manager.getConnectionInfo();
                // On Android the SSID usually comes back wrapped in double quotes, so the prefix
                // test below uses contains, which still matches where startsWith would not.
                final String ssid = wifiInfo.getSSID();
                String bssid = wifiInfo.getBSSID();
                DebugLog.logWithTag(TAG, " ssid :" + ssid + "  bssid :" + bssid);
                // Only a connected Wi-Fi whose SSID contains the plugin's prefix gets past this
                // test. Otherwise control falls through to the error screen at the end.
                if (!TextUtils.isEmpty(ssid) && ssid.contains(DashCamUtils.getSsidPrefix(getPluginName()))) {
                    // The BSSID could not be read, most likely because location permission is missing
                    if (DashCamUtils.isInvalidBssid(bssid)) {
                        // This path returns without clearing needCheckWifi, so after the user
                        // comes back from location settings, onResume runs the check again.
                        ConfirmDialog dialog = new ConfirmDialog(StepTwoActivity.this);
                        dialog.setContent(getString(R.string.cont_get_mac_may_no_location_permission));
                        dialog.setCancelable(false);
                        // Cancel runs no code, so the user stays on this step and needCheckWifi
                        // remains set.
                        dialog.setNegativeButton(getString(R.string.permission_denied_cancel), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.setPositiveButton(getString(R.string.goto_set), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });
                        dialog.show();
                        return;
                    }
                    // A saved device of this plugin whose id equals the BSSID, ignoring case,
                    // counts as already bound. It becomes the current device and the guide ends
                    // without binding again. A null or empty list goes straight to BindActivity.
                    List<DBDevice> lists = deviceDb.getDevicesByPlugin(getPluginName());
                    if (lists != null && lists.size() > 0) {
                        for (DBDevice device : lists) {
                            if (device.getDeviceId().equalsIgnoreCase(bssid)) {
                                DashCamUtils.setCurrentDevice(StepTwoActivity.this, bssid);
                                finishGuide(false);
                                return;
                            }
                        }
                    }

                    // Cleared before leaving, so coming back to this screen does not rerun the
                    // check.
                    needCheckWifi = false;
                    Intent bindIntent = buildIntent(BindActivity.class);
                    startActivity(bindIntent);
                    return;
                }
            }
            // Reached when Wi-Fi is not connected, or when the SSID is empty or lacks the plugin's
            // prefix.
            needCheckWifi = false;
            Intent intent = buildIntent(ConectErrorActivity.class);
            startActivity(intent);
        }
    }

}
