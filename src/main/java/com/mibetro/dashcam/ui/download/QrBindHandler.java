/*
 * Parses a scanned QR payload as JSON and, when it is a bind request for a device the plugin
 * supports, either opens an already stored device or starts Bluetooth binding. handleQrCode checks
 * the payload and the build environment, then hands off to bindDevice. bindDevice runs a Bluetooth
 * environment check, after which openBleBind opens the main screen for a known MAC or launches
 * BleBindActivity with the device details as extras. Both outcomes of openBleBind finish the host
 * activity, which must be a BaseProjectActivity because the constructor casts the Context.
 */
package com.mibetro.dashcam.ui.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.dashcam.util.DashCamUtils;

import io.reactivex.functions.Action;

import org.json.JSONObject;

public class QrBindHandler {

    private static final String TAG ="QrBindHandler";
    /**
     * Value of the payload's action field that marks a bind request; any other value, or a missing
     * one (read as -1), makes handleQrCode return false.
     */
    private static final int QR_ACTION_BIND = 100;
    private BaseProjectActivity activity;

    /**
     * The Context is cast, so passing anything other than a BaseProjectActivity throws
     * ClassCastException here.
     */
    public QrBindHandler(Context ctx) {
        activity = (BaseProjectActivity) ctx;
    }

    /**
     * Returns true when the payload is a bind request and was handled, either by starting binding
     * or by showing an environment error dialog. Returns false for a null plugin, invalid JSON, a
     * wrong action, unparsable numbers or an unsupported device. Example: action 100 with env
     * "user" in a release build shows the production-environment dialog and returns true.
     */
    public boolean handleQrCode(IPlatformPlugin plugin, String qrContent, Action callback) {
        if (plugin == null) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(qrContent);
            int qrAction = object.optInt("action", -1);
            if (qrAction != QR_ACTION_BIND) {
                return false;
            }

            int deviceType, deviceModel, deviceChannel;
            // env and mac come from the nested content object, while the three numeric fields are
            // read from the top level; getJSONObject throws if content is absent, which falls into
            // the catch and returns false.
            JSONObject object2 = object.getJSONObject("content");
            String deviceEnv = object2.optString("env");
            String deviceMac = object2.optString("mac");
            // A missing or non-numeric value makes parseInt throw NumberFormatException, which the
            // catch turns into false.
            deviceType = Integer.parseInt(object.optString("deviceType"));
            deviceModel = Integer.parseInt(object.optString("deviceModel"));
            deviceChannel = Integer.parseInt(object.optString("channel"));

            // All three checks must pass: the plugin lists this type/model pair, the application
            // allows registering the plugin, and the channel is supported for it.
            if (!plugin.supportList().contains(new DeviceType(deviceType, deviceModel))
                    || !BaseApplication.from(BaseApplication.getAppContext()).canRegisterPlugin(plugin)
                    || !DashCamUtils.isDeviceSupported(deviceChannel, plugin)) {
                return false;
            }

            AppLog.logDebug("QRCode bind: " + deviceMac + " " + deviceEnv);
            // Env "user" is rejected in release builds, and any other env is rejected in
            // non-release builds; both rejections show a dialog and return true, so the caller
            // treats the code as consumed.
            if ("user".equals(deviceEnv)) {
                if (BaseApplication.from(activity).isReleaseBuild()) {
                    showErrorDialog(activity.getString(R.string.dc_add_device_env_produce), callback);
                    return true;
                }
            } else {
                if (!BaseApplication.from(activity).isReleaseBuild()) {
                    showErrorDialog(activity.getString(R.string.dc_add_device_env_debug), callback);
                    return true;
                }
            }

            bindDevice(plugin, deviceMac, deviceType, deviceModel, deviceChannel, callback);
            return true;
        } catch (Exception e) {
            // ignore
            return false;
        }
    }

    /**
     * Passes two actions to AppHelper.checkBluetoothEnvironment, one that finishes the activity
     * and one that continues to openBleBind; which one runs is decided by that check.
     */
    public void bindDevice(final IPlatformPlugin plugin, final String mac, final int deviceType, final int deviceModel, final int deviceChannel, Action error) {
        AppHelper.checkBluetoothEnvironment(activity, new Action() {
            @Override
            public void run() throws Exception {
                activity.finish();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                openBleBind(plugin, mac, deviceType, deviceModel, deviceChannel);
            }
        });
    }

    private void openBleBind(IPlatformPlugin plugin, String mac, int deviceType, int deviceModel, int deviceChannel) {
        // A device already stored under this Bluetooth MAC skips binding and opens the main screen
        // for its id.
        DBDevice dbDevice = DeviceDbService.getInstance(activity).findDeviceByBtMac(mac);
        if (dbDevice != null) {
            DashCamUtils.startMainWithDevice(activity, dbDevice.getDeviceId());
            activity.finish();
        } else {
            Intent intent = new Intent(activity, BleBindActivity.class);
            intent.putExtra("plugin", plugin.getPlugin());
            intent.putExtra("ble_device_type", deviceType);
            intent.putExtra("ble_device_model", deviceModel);
            // The channel is widened to long, so the receiver must read this extra as a long,
            // while the other numeric extras remain int.
            intent.putExtra("ble_device_channel", (long) deviceChannel);
            intent.putExtra("ble_device_mac", mac);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Builds a two-button dialog: going back finishes the activity, while pressing retry or
     * cancelling the dialog runs retryCallback, and any exception it throws is printed rather than
     * passed on.
     */
    public void showErrorDialog(String message, final Action retryCallback) {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessageText(message);
        dialog.setLeftButton(activity.getString(R.string.goback), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        dialog.setRightButton(activity.getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    retryCallback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    retryCallback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }
}
