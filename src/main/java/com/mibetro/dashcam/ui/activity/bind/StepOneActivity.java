/*
 * First step of the Wi-Fi binding guide: it shows setup instructions for the camera type, sends
 * the user to the system Wi-Fi settings once they confirm and location access is handled, and
 * checks the connection when they return. onCreate picks an instruction fragment from the plugin's
 * camera category and ties the Next button to a checkbox. Next leads through
 * requestLocationPermission to openLocationSettings, which sets pendingWifiCheck. onResume then
 * posts MSG_CHECK_WIFI after 3000 ms, and handleMessage runs a single check that ends in a target
 * screen, the bind screen, a MAC dialog or ConectErrorActivity.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.WifiConnectParam;
import com.mibetro.dashcam.ui.activity.FWUpgradeActivity;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideWelcomeActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.TirePressureMainActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.NetworkUtils;

/**
 * This is the path that startGuide and startGuideWithParam navigate to.
 */
@Route(path = "/dashcam/step/one")
public class StepOneActivity extends GuideBaseActivity {

    private static final String TAG3 = "StepOneActivity";
    private static final int MSG_CHECK_WIFI = 1;
    LoadingDialog loadingDialog;
    private DeviceDbService deviceDbManager;
    /**
     * Set when the user is sent to Wi-Fi settings and cleared by the check, so only a return from
     * that trip triggers a check.
     */
    private boolean pendingWifiCheck;

    private void requestLocationPermission() {
        // Below O_MR1 only the two location permissions are requested, and both callbacks lead to
        // openLocationSettings. Newer versions use the overload that also carries the
        // location-service messages, with openLocationSettings as its first callback and null as
        // the second.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            requestPermissionsWithRationale(getString(R.string.loaction_permission_to_connect), this::openLocationSettings,
                    this::openLocationSettings,
                    new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"});
        } else {
            requestLocationPermission(getString(R.string.loaction_permission_to_connect),
                    getString(R.string.may_no_location_permission_or_service),
                    getString(R.string.loaction_service_to_connect), this::openLocationSettings,
                    null);
        }
    }


    private void openLocationSettings() {
        // The flag is set before leaving so that onResume, on return, knows to check; the screen
        // opened is Wi-Fi settings.
        pendingWifiCheck = true;
        AppHelper.openWifiSettings(this);
    }

    @Override
    public void hideCircleProgress() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_guide_step_two_title);
        setContentView(R.layout.dc_activity_guide_step_one);
        deviceDbManager = DeviceDbService.getInstance(this);
        NetworkUtils.unbindProcessNetwork(this);
        DashCam model =
                DashCamManager.getInstance(this)
                        .getDashCamByPlugin(getPluginName());
        AppLog.logDebug("sss","===> : DashCamCategory()   "+model.getDashCamCategory());
        // Category picks the instruction fragment: 1 and 3 load the no-screen one, 0 the screen
        // one and 2 the mirror one; any other value loads no fragment.
        switch (model.getDashCamCategory()){
            case 1:
            case 3:
                loadRootFragment(R.id.fragment_content, new NoScreenStepOneFragment());
                break;
            case 0:
                loadRootFragment(R.id.fragment_content, new ScreenStepOneFragment());
                break;
            case 2:
                loadRootFragment(R.id.fragment_content, new MirrorStepOneFragment());
                break;
            default:
                break;

        }
        final ImageView checkBox = findViewById(R.id.checkbox);
        TextView textView = findViewById(R.id.next);
        // Next starts disabled. Each tap on the container toggles its selected state, swaps the
        // icon, and sets Next's enabled state from the checkbox's selected state.
        textView.setEnabled(false);
        findViewById(R.id.checkbox_container).setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            checkBox.setImageResource(v.isSelected() ? R.mipmap.dc_ic_checked : R.mipmap.dc_ic_uncheck);
            textView.setEnabled(checkBox.isSelected());
        });
        textView.setOnClickListener(v -> {
            // Next never checks Wi-Fi directly; it goes through the permission request first.
            requestLocationPermission();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While pendingWifiCheck is set, a resume shows loading and runs one check
        // after 3000 ms.
        if (pendingWifiCheck) {
            showCircleProgress();
            // Removing queued messages first keeps a single check pending if the screen resumes
            // more than once.
            handler.removeMessages(MSG_CHECK_WIFI);
            handler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 3000);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == MSG_CHECK_WIFI) {
            // Cleared first, so a later resume without a new trip to settings posts nothing.
            pendingWifiCheck = false;
            hideCircleProgress();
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


                AppLog.logDebug(TAG3, " ssid :" + wifiSSID + "  bssid :" + wifiMac);

                DashCam model = null;
                boolean needBinding = false;

                // Same decision order as ConectErrorActivity: a WifiConnectParam match, then a
                // stored device, then a camera that can be bound. Anything else, including a param
                // whose MAC does not match, falls through to ConectErrorActivity.
                if (getWifiConnectParam() != null) {
                    if (getWifiConnectParam().getMac().equalsIgnoreCase(wifiMac)) {
                        BaseProjectActivity.finishActivities( this,true,WifiConnectActivity.class.getName());
                        // 1 opens the device guide, 2 tire pressure, 3 the firmware upgrade with
                        // the device ID and extras, and any other value the main screen.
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
                        exitGuide(false);
                        return;
                    }
                } else {
                    // A device already stored under this BSSID opens the main screen with its own
                    // device ID and skips binding.
                    DBDevice device = deviceDbManager.findDeviceByIdOrWifiMac(wifiMac);
                    if (null != device) {
                        DashCamUtils.startMainWithDevice(this, device.getDeviceId());
                        exitGuide(false);
                        return;
                    }

                    if (!TextUtils.isEmpty(wifiSSID)) {
                        if (getCategory() >= 0) {
                            model = DashCamManager.getInstance(getApplicationContext()).findDashCamByName(wifiSSID);
                            // Cameras that support BLE are not bound here; they fall through to
                            // ConectErrorActivity, whose check sends them to the BLE guide.
                            if (null != model && !model.supportBLE() && BaseApplication.from(this).canRegisterPlugin(model)) {
                                needBinding = true;
                            }
                        } else {
                            // Reached only with category -1, where onCreate has made sure a plugin
                            // name exists; the SSID must contain that plugin's Wi-Fi prefix.
                            if (wifiSSID.contains(DashCamUtils.getWifiPrefix(getPluginName()))) {
                                needBinding = true;
                            }
                        }
                    }
                    if (needBinding) {
                        // A MAC that the helper rejects gets the location-permission dialog, and
                        // both buttons end the guide with cleanup.
                        if (DashCamUtils.isInvalidMac(wifiMac)) {
                            MessageDialog messageDialog = new MessageDialog(this);
                            messageDialog.setMessageText(getString(R.string.cont_get_mac_may_no_location_permission));
                            messageDialog.setCancelable(false);
                            messageDialog.setLeftButton(getString(R.string.permission_denied_cancel), v -> exitGuide(true));
                            messageDialog.setRightButton(getString(R.string.goto_set), v -> {
                                AppHelper.openAppSettings(this);
                                exitGuide(true);
                            });
                            messageDialog.show();
                        } else {
                            if (null != model) {
                                setPluginName(model.getPlugin());
                            }
                            startActivity(createIntent(BindActivity.class));
                        }
                        // Every binding outcome returns here, so only unconnected or unmatched
                        // cases reach ConectErrorActivity.
                        return;
                    }
                }
            }
            // Started without finishing this screen; ConectErrorActivity then keeps polling every
            // 3000 ms.
            startActivity(createIntent(ConectErrorActivity.class));
        }
    }

    public static void setTextWithWifiIcon(TextView textView, String content) {
        // Example: in Tap xx to connect the pattern is found at index 3, so characters 4 and 5,
        // the xx, become the icon. A string with no match, or one that starts with the pattern at
        // index 0, is shown as plain text.
        int index = content.indexOf(" xx ");
        if (index > 0) {
            // replace the "xx" placeholder with the wifi icon
            SpannableString spannableString = new SpannableString(content);
            Resources resources = textView.getResources();
            Drawable drawable = resources.getDrawable(R.mipmap.dc_stream_media_wifi);
            // Without bounds the drawable's rectangle is empty and the icon would not show, so it
            // is set to its intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            spannableString.setSpan(span, index + 1, index + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        } else {
            textView.setText(content);
        }
    }

    /**
     * Starts this screen by route with only a plugin name, so category stays -1 and the SSID
     * prefix check is used.
     */
    public static void startGuide(Context context, IPlatformPlugin platformPlugin) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_PLUGIN, platformPlugin.getPlugin());
        NavigationUtils.navigateInContext("/dashcam/step/one", context, arguments);
    }

    /**
     * Same as startGuide, plus a WifiConnectParam whose MAC and type decide where a matching
     * connection leads.
     */
    public static void startGuideWithParam(Context context, String platformPlugin, WifiConnectParam param) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_PLUGIN, platformPlugin);
        arguments.putParcelable(KEY_WIFI_CONNECT_PARAM, param);
        NavigationUtils.navigateInContext("/dashcam/step/one", context, arguments);
    }


}
