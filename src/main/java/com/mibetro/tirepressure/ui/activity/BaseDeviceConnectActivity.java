/*
 * Adds a BLE connection on top of the loaded device. After the base class has loaded the device,
 * onCreate gets a BleDeviceConnection for its id and connect key. Subclasses then queue requests
 * through sendRequest until disconnect releases the connection.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.tirepressure.manager.BleDeviceConnection;

public class BaseDeviceConnectActivity extends BaseDeviceActivity {


    private BleDeviceConnection connectManager;

    /**
     * Requires a live connection: sendRequest uses the field without a null check, so it must not
     * run after disconnect.
     */
    public void sendRequest(byte[] request, BleDeviceConnection.ResponseHandler<byte[]> handler) {
        connectManager.enqueueRequest(request, handler);
    }

    /**
     * Clearing the field makes repeated calls no-ops.
     */
    public void disconnect() {
        if (null != connectManager) {
            AppLog.logDebug("BaseDeviceConnectActivity", "disconnct ");
            connectManager.release();
            connectManager = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logDebug("BaseDeviceConnectActivity", " onCreate");
        // getDeviceID and getConnectKey read the device loaded by the base class, so this must
        // follow the super call.
        connectManager = BleDeviceConnection.getInstance(this, getDeviceID(), getConnectKey());
    }
}
