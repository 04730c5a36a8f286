/*
 * First step of the Wi-Fi binding guide. It embeds an instruction fragment that matches the
 * guide's category and makes the user tick a checkbox before next is enabled. Next asks for
 * location permission and then opens the Wi-Fi settings, which sets returnFromLocationSettings. On
 * the next onResume a loading dialog appears and MSG_CHECK_WIFI is posted after three seconds.
 * handleMessage then looks at the connected network. A device already known by its BSSID opens its
 * main screen. A recognised dash cam SSID leads to the BLE guide or to BindActivity. A non-BLE
 * camera with an invalid BSSID gets a dialog. Every remaining case opens ConectErrorActivity.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.Manifest;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.NetworkUtils;

public class CategoryStepOneFragment extends BaseFragment {

    private static final String TAG = "CategoryStepOneFragment";
    private static final int MSG_CHECK_WIFI = 1;

    private boolean returnFromLocationSettings;
    private DeviceDbService deviceManager;

    LoadingDialog progressDialog;

    private void requestLocationPermission() {
        // Below API 27 only the two location permissions are requested with a rationale. Both
        // callbacks passed here call openLocationSettings, so either outcome moves the flow on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            getGuideActivity().requestPermissionsWithRationale(getString(R.string.loaction_permission_to_connect),
                    () -> openLocationSettings(),
                    () -> openLocationSettings(),
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION});
        } else {
            // From API 27 up, the guide activity's own helper gets three messages and a single
            // callback, with null passed as the last argument.
            getGuideActivity().requestLocationPermission(getString(R.string.loaction_permission_to_connect),
                    getString(R.string.may_no_location_permission_or_service),
                    getString(R.string.loaction_service_to_connect),
                    () -> openLocationSettings(), null);
        }
    }

    private CategoryGuideAcivity getGuideActivity() {
        return ((CategoryGuideAcivity) _mActivity);
    }

    private void openLocationSettings() {
        // The flag is set before leaving so that onResume schedules the Wi-Fi check on return.
        // Nothing here resets it, so each later resume also schedules the check.
        returnFromLocationSettings = true;
        AppHelper.openWifiSettings(_mActivity);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dc_activity_guide_step_one_category, container);
        // Category 0 loads the screen instructions, 1 the no-screen ones and 2 the mirror ones.
        // Any other value leaves the container empty.
        switch (getGuideActivity().getCategory()) {
            case 0:
                loadRootFragment(R.id.content_container, new ScreenStepOneFragment());
                break;
            case 1:
                loadRootFragment(R.id.content_container, new CategoryStepOneNoScreenFragment());
                break;
            case 2:
                loadRootFragment(R.id.content_container, new MirrorStepOneFragment());
                break;
            default:
                break;
        }
        ImageView checkbox = contentView.findViewById(R.id.checkbox);
        TextView next = contentView.findViewById(R.id.next);
        // Next starts disabled. The click handler flips the container's selected state and swaps
        // the checkbox image, and it enables next according to the checkbox view's own selected
        // state.
        next.setEnabled(false);
        contentView.findViewById(R.id.checkbox_container).setOnClickListener((v) -> {
            v.setSelected(!v.isSelected());
            checkbox.setImageResource(v.isSelected() ? R.mipmap.dc_ic_checked : R.mipmap.dc_ic_uncheck);
            next.setEnabled(checkbox.isSelected());
        });
        next.setOnClickListener((v) -> requestLocationPermission());
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == MSG_CHECK_WIFI) {
            hideCircleProgress();
            Class destClass = null;
            // If Wi-Fi is not connected, destClass stays null and the error screen opens.
            if (NetworkUtils.isWifiConnected(_mActivity)) {
                WifiInfo wifiInfo = NetworkUtils.getConnectionInfo(_mActivity);
                String ssid = wifiInfo != null ? wifiInfo.getSSID() : null;
                String bssid = wifiInfo != null ? wifiInfo.getBSSID() : null;
                AppLog.logDebug(TAG, " ssid :" + ssid + "  bssid :" + bssid);
                // The BSSID lookup runs before the SSID match, so a device that is already stored
                // goes straight to its main screen and the guide exits.
                DBDevice dbDevice = deviceManager.findDeviceByIdOrWifiMac(bssid);
                if (dbDevice != null) {
                    DashCamUtils.startMainWithDevice(_mActivity, dbDevice.getDeviceId());
                    getGuideActivity().exitGuide(false);
                    return;
                }
                // A null or empty SSID skips the name lookup, so dashCam stays null and the flow
                // ends on the error screen.
                DashCam dashCam = !TextUtils.isEmpty(ssid) ?
                        DashCamManager.getInstance(_mActivity).findDashCamByName(ssid) :
                        null;
                // The camera also has to pass canRegisterPlugin. If it fails, destClass stays null
                // and the error screen opens.
                if (dashCam != null && BaseApplication.from(_mActivity).canRegisterPlugin(dashCam)) {
                    if (dashCam.supportBLE()) {
                        // A camera that supports BLE is sent to the BLE guide route with its
                        // plugin name in the bundle, and this guide finishes instead of opening
                        // BindActivity.
                        DashCamUtils.checkCurrentWifi(BaseApplication.getAppContext());
                        Bundle params = new Bundle();
                        params.putString("plugin", dashCam.getPlugin());
                        NavigationUtils.navigateFromActivityWithBundle("/dashcam/ble/step/one", _mActivity, params);
                        getGuideActivity().finish();
                        return;
                    } else {
                        // Wi-Fi binding needs a usable BSSID. When isInvalidMac reports it
                        // unusable, a dialog that cannot be cancelled offers to quit or to open
                        // the app settings. Both buttons end the guide with exitGuide(true).
                        if (DashCamUtils.isInvalidMac(bssid)) {
                            MessageDialog messageDialog = new MessageDialog(_mActivity);
                            messageDialog.setMessageText((CharSequence) getString(R.string.cont_get_mac_may_no_location_permission));
                            messageDialog.setCancelable(false);
                            messageDialog.setLeftButton(getString(R.string.permission_denied_cancel), v -> getGuideActivity().exitGuide(true));
                            messageDialog.setRightButton(getString(R.string.goto_set), v -> {
                                AppHelper.openAppSettings(_mActivity);
                                getGuideActivity().exitGuide(true);
                            });
                            messageDialog.show();
                            return;
                        }
                        // The plugin name is stored on the guide activity before that activity
                        // builds the BindActivity intent.
                        getGuideActivity().setPluginName(dashCam.getPlugin());
                        destClass = BindActivity.class;
                    }
                }
            }
            if (destClass != null) {
                startActivity(getGuideActivity().createIntent(destClass));
            } else {
                startActivity(getGuideActivity().createIntent(ConectErrorActivity.class));
            }
        }
    }

    @Override
    public void hideCircleProgress() {
        // Dismisses the dialog and drops the reference, so a second call finds null and does
        // nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceManager = DeviceDbService.getInstance(_mActivity);
        NetworkUtils.unbindProcessNetwork(_mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        getGuideActivity().setTitle(R.string.dc_guide_step_two_title);
        if (returnFromLocationSettings) {
            showCircleProgress();
            // Any pending check is removed first, so repeated resumes leave only one check queued,
            // three seconds after the last resume.
            mSafeHandler.removeMessages(MSG_CHECK_WIFI);
            mSafeHandler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 3000);
        }
    }

    @Override
    public void showCircleProgress() {
        // An earlier dialog is dismissed first so that only one is tracked. The new one cannot be
        // cancelled, so the user waits for the check to finish.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new LoadingDialog(_mActivity);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
