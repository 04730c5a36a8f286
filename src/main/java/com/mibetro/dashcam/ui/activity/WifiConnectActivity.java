/*
 * Checks that the phone is on the dash cam's Wi-Fi and, once it is, sends the user on to the
 * screen the WifiConnectParam asked for. onCreate restores the param, then proceeds at once when
 * already on the device's BSSID, shows a connecting fragment, or shows the failure fragment. For
 * auto-connect params the failure screen arms a 3-second MSG_AUTO_CONNECT message. handleMessage
 * re-checks the connection and, on another miss, reschedules through showConnectFail, so the check
 * repeats until it succeeds. onPause cancels the pending message and onResume re-arms it when
 * autoConnectPending is set.
 */
package com.mibetro.dashcam.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.download.DeviceKeepAlive;
import com.mibetro.dashcam.download.EdogStatusPoller;
import com.mibetro.dashcam.model.WifiConnectParam;
import com.mibetro.dashcam.ui.activity.bind.StepOneActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.TirePressureMainActivity;
import com.mibetro.dashcam.ui.fragment.WifiConnectFailFragment;
import com.mibetro.dashcam.ui.fragment.WifiConnectingFragment;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;
import com.mibetro.midrive.base.util.NetworkUtils;

public class WifiConnectActivity extends BaseDeviceActivity {

    private static final String TAG = "WifiConnectActivity";
    private static final int MSG_AUTO_CONNECT = 1;
    public static final String EXTRA_WIFI_CONNECT_PARAM = "wifi_connect_param";

    private WifiConnectParam connectParam;
    private boolean autoConnectPending;

    /**
     * The param travels as a Parcelable extra and the platform name as "deviceId"; NEW_TASK is
     * added because starting an activity from a non-Activity context requires it.
     */
    public static void start(Context context, int type, String data, String platformName, Bundle extras) {
        WifiConnectParam param = new WifiConnectParam(type, data, platformName, extras);
        Intent intent = new Intent(context, WifiConnectActivity.class);
        intent.putExtra("deviceId", platformName);
        intent.putExtra(EXTRA_WIFI_CONNECT_PARAM, param);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same launch as start, but the param is built with its extra constructor argument set to
     * false.
     */
    public static void startWithoutBle(Context context, int type, String data, String platformName, Bundle extras) {
        WifiConnectParam param = new WifiConnectParam(type, data, platformName, extras, false);
        Intent intent = new Intent(context, WifiConnectActivity.class);
        intent.putExtra("deviceId", platformName);
        intent.putExtra(EXTRA_WIFI_CONNECT_PARAM, param);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * Passes only when Wi-Fi is on and connected and the connected BSSID matches getConnectId();
     * any other case goes back to the failure screen.
     */
    public void checkConnectionState() {
        if (NetworkUtils.isWifiEnabled(this) && NetworkUtils.isWifiConnected(this) &&
                NetworkUtils.isConnectedToBssid(this, getConnectId())) {
            proceedAutoConnect();
        } else {
            showConnectFail();
        }
    }

    public void goToStepOne() {
        exitToApp();
        // When no param came in, a type-0 param is built from the connect id and device id so the
        // guide still receives one.
        if (connectParam == null) {
            connectParam = new WifiConnectParam(0, getConnectId(), getDeviceID(), null);
        }
        StepOneActivity.startGuideWithParam(this, getPlatformName(), connectParam);
    }

    /**
     * Reuses the failure fragment if it is already on top, refreshing its Wi-Fi info; otherwise
     * loads it as root or pushes it. Clearing MSG_AUTO_CONNECT before scheduling keeps at most one
     * retry queued. Edog status polling is stopped and the keep-alive reset.
     */
    public void showConnectFail() {
        setTitle(R.string.dc_wifi_connect_fail);
        SupportFragment currentFragment = getTopFragment();
        if (currentFragment == null) {
            loadRootFragment(R.id.base_content, new WifiConnectFailFragment());
        } else if (!(currentFragment instanceof WifiConnectFailFragment)) {
            start(new WifiConnectFailFragment());
        } else {
            ((WifiConnectFailFragment) currentFragment).refreshWifiInfo();
        }
        if (connectParam != null && connectParam.isAutoConnect()) {
            autoConnectPending = true;
            handler.removeMessages(MSG_AUTO_CONNECT);
            handler.sendEmptyMessageDelayed(MSG_AUTO_CONNECT, 3 * 1000);
        }
        EdogStatusPoller.getInstance(this).stopPolling();
        DeviceKeepAlive.getInstance(this).reset();
    }

    /**
     * Routes by param type: 3 opens FWUpgradeActivity with the param data as extras, 2 opens the
     * tire pressure screen, and anything else goes back to main. The first two also finish this
     * activity. It does nothing for a missing or non-auto-connect param.
     */
    public void proceedAutoConnect() {
        if (connectParam != null && connectParam.isAutoConnect()) {
            Intent intent;
            switch (connectParam.getType()) {
                case 3:
                    intent = newIntent(FWUpgradeActivity.class);
                    intent.putExtras(connectParam.getData());
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    TirePressureMainActivity.launch(this, connectParam.getData());
                    finish();
                    break;
                default:
                    backToMain();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getDeviceInfo());
        if (savedInstanceState != null) {
            connectParam = savedInstanceState.getParcelable(EXTRA_WIFI_CONNECT_PARAM);
        } else {
            connectParam = getIntent().getParcelableExtra(EXTRA_WIFI_CONNECT_PARAM);
        }

        // For BLE-capable plugins the shared MainActivity.connectKey is cleared.
        if (DashCamManager.getInstance(this).getDashCamByPlugin(getPlatformName()).supportBLE()) {
            MainActivity.connectKey = null;
        }

        if (connectParam != null && connectParam.isAutoConnect()) {
            if (NetworkUtils.isConnectedToBssid(this, getConnectId())) {
                proceedAutoConnect();
            } else {
                Bundle extras = new Bundle();
                // The connecting fragment's "key_param1" is true only if the cam supports BLE, the
                // device has no sub devices, the phone has the BLE feature and the Bluetooth
                // adapter is on.
                if (getDashCam().supportBLE() && !DeviceDbService.getInstance(this).hasSubDevices(getDeviceID()) &&
                        getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) &&
                        BluetoothAdapter.getDefaultAdapter().isEnabled()
                ) {
                    extras.putBoolean("key_param1", true);
                } else {
                    extras.putBoolean("key_param1", false);
                }
                WifiConnectingFragment connectingFragment = new WifiConnectingFragment();
                connectingFragment.setArguments(extras);
                if (getTopFragment() == null) {
                    loadRootFragment(R.id.base_content, connectingFragment);
                } else {
                    start(connectingFragment);
                }
            }
        } else {
            showConnectFail();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Each retry re-runs the full connection check, which either moves on or lands in
        // showConnectFail and schedules the next retry.
        if (msg.what == MSG_AUTO_CONNECT) {
            checkConnectionState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeMessages(MSG_AUTO_CONNECT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the retry that onPause cancelled; clearing first avoids a second queued message.
        if (autoConnectPending) {
            handler.removeMessages(MSG_AUTO_CONNECT);
            handler.sendEmptyMessageDelayed(MSG_AUTO_CONNECT, 3 * 1000);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_WIFI_CONNECT_PARAM, connectParam);
    }

    /**
     * Carries no WifiConnectParam, so onCreate goes straight to the failure screen with no
     * automatic retry.
     */
    public static void startForDevice(Context context, String deviceId) {
        Intent intent = new Intent(context, WifiConnectActivity.class);
        intent.putExtra("deviceId", deviceId);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
