/*
 * Forwards the BLE library's debug, error and warning log calls to the app's own AppLog levels,
 * passing each tag and message through unchanged.
 */
package com.mibetro.electricscooter.ui.helper;

import com.mibetro.midrive.base.util.AppLog;
import com.xiaomi.miot.ble.BleLog;

public class BleLogAdapter implements BleLog.Logger {

    @Override
    public void d(String TAG, String MESSAGE) {
        AppLog.logDebug(TAG,MESSAGE);
    }

    @Override
    public void e(String TAG, String MESSAGE) {
        AppLog.logError(TAG,MESSAGE);

    }

    @Override
    public void w(String TAG, String MESSAGE) {
        AppLog.logWarn(TAG,MESSAGE);
    }

}
