/*
 * Shows which Wi-Fi network the phone is on after a failed connection and offers a retry that
 * sends the host WifiConnectActivity back to its first step. The phone may be on the camera's
 * network while the reported BSSID passes DashCamUtils.isInvalidMac. In that case it shows a
 * blocking dialog about location permission whose two buttons both leave the flow, one after
 * opening the app's settings. Back presses also leave through backToApp and are consumed.
 */
package com.mibetro.dashcam.ui.fragment;

import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.NetworkUtils;

public class WifiConnectFailFragment extends BaseFragment {
    TextView currentWifiText;
    /**
     * Kept so that refreshWifiInfo does not stack a second dialog while one is still showing.
     */
    MessageDialog dialog;

    private WifiConnectActivity getConnectActivity() {
        return (WifiConnectActivity) _mActivity;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dc_fragment_wifi_connect_fail, container, true);
        initViews(view);
    }

    @Override
    public boolean onBackPressedSupport() {
        getConnectActivity().backToApp();
        return true;
    }


    public void refreshWifiInfo() {
        // Returns early when the fragment is detached or before initViews has found the text view.
        if (isDetached()) {
            return;
        }
        if (null == currentWifiText) {
            return;
        }
        if (NetworkUtils.isWifiConnected(_mActivity)) {
            WifiInfo wifiInfo = NetworkUtils.getConnectionInfo(_mActivity);
            String ssid = null;
            String bssid = null;
            if (null != wifiInfo) {
                ssid = wifiInfo.getSSID();
                // An empty BSSID is kept as it is; any other is lower-cased before the MAC check.
                bssid = TextUtils.isEmpty(wifiInfo.getBSSID()) ? wifiInfo.getBSSID() : wifiInfo.getBSSID().toLowerCase();
            }
            if (!TextUtils.isEmpty(ssid) && ssid.contains(DashCamUtils.getWifiPrefix((getConnectActivity()).getPlatformName())) && DashCamUtils.isInvalidMac(bssid)) {
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new MessageDialog(_mActivity);
                    dialog.setMessageText(getString(R.string.cont_get_mac_may_no_location_permission));
                    // Not cancellable, so the user has to pick one of the two buttons.
                    dialog.setCancelable(false);
                    dialog.setLeftButton(getString(R.string.permission_denied_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getConnectActivity().backToApp();
                        }
                    });
                    dialog.setRightButton(getString(R.string.goto_set), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppHelper.openAppSettings(_mActivity);
                            getConnectActivity().backToApp();
                        }
                    });
                    dialog.show();
                }
            }
            if (!TextUtils.isEmpty(ssid)) {
                // Android reports an SSID wrapped in double quotes when it decodes as UTF-8, so a
                // quoted CAM_01 becomes CAM_01; unquoted names are shown unchanged.
                if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.replaceFirst("\"", "");
                    ssid = ssid.substring(0, ssid.length() - 1);
                }
            } else {
                ssid = "";
            }
            currentWifiText.setText(getString(R.string.dc_wifi_connect_current_wifi, ssid));
        } else {
            // Not on Wi-Fi: the message depends only on whether Wi-Fi is switched on.
            if (NetworkUtils.isWifiEnabled(_mActivity)) {
                currentWifiText.setText(R.string.dc_connect_nothing);
            } else {
                currentWifiText.setText(R.string.dc_connect_no_wifi);
            }
        }
    }

    private void initViews(View view) {
        currentWifiText = view.findViewById(R.id.current_wifi);
        view.findViewById(R.id.goto_connect).setOnClickListener(v -> {
            getConnectActivity().goToStepOne();
        });
        // Fills the text right after the view is found, so it is correct on first display.
        refreshWifiInfo();
    }
}
