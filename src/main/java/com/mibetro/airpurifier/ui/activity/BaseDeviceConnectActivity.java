/*
 * Adds a Bluetooth link to the device screen. onCreate first lets the parent load the device, then
 * gets a BleConnection for its id, connect key and plugin name. sendCommand forwards requests to
 * that connection, and disconnect releases it once; later calls do nothing.
 */
package com.mibetro.airpurifier.ui.activity;

import android.os.Bundle;

import com.mibetro.airpurifier.manager.BleConnection;
import com.mibetro.midrive.base.util.AppLog;

/**
 * activity基类
 */
public class BaseDeviceConnectActivity extends BaseDeviceActivity {

    private BleConnection connectManager;

    public void sendCommand(byte[] command, BleConnection.BleResponseHandler<byte[]> responseHandler) {
        connectManager.sendRequest(command, responseHandler);
    }

    public void disconnect(){
        if (null != connectManager) {
            AppLog.logDebug("BaseDeviceConnectActivity","disconnct ");
            connectManager.release();
            connectManager = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logDebug("BaseDeviceConnectActivity"," onCreate");
        connectManager = BleConnection.getInstance(this, getDeviceID(), getConnectKey(), getPluginName());
    }
}
