package com.mibetro.electricscooter.ota;

import com.mibetro.ble.core.BleChannelDevice;
import com.mibetro.ble.core.BleRequestQueue;

import java.io.File;

/**
 * A firmware transfer to a scooter over its BLE channels: the file, who hears of its progress,
 * and the queue its frames go through.
 */
public abstract class BaseOtaTransfer {
    protected final BleRequestQueue requestQueue;
    protected final File file;
    protected final TransferListener listener;

    public BaseOtaTransfer(BleChannelDevice bleChannelDevice, File file, TransferListener listener) {
        this.requestQueue = bleChannelDevice;
        this.file = file;
        this.listener = listener;
    }

    public abstract void start();

    public abstract void stop();
}
