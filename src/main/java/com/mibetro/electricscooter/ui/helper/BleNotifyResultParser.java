/*
 * Wraps each raw BLE response byte array in a BleNotifyResult; the class is abstract, so a request
 * queue can only use a subclass of it.
 */
package com.mibetro.electricscooter.ui.helper;

import com.mibetro.ble.core.BleRequestQueue;
import com.mibetro.electricscooter.model.BleNotifyResult;

public abstract class BleNotifyResultParser implements BleRequestQueue.ResponseParser<BleNotifyResult> {

    @Override
    public BleNotifyResult parse(byte[] response) {
        return new BleNotifyResult(response);
    }
}
