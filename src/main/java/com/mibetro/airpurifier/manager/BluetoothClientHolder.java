/*
 * Lazily creates one shared BluetoothClient from the application context, with double-checked
 * locking on a volatile field.
 */
package com.mibetro.airpurifier.manager;

import com.mibetro.midrive.base.BaseApplication;
import com.inuker.bluetooth.library.BluetoothClient;

public class BluetoothClientHolder {

    /**
     * volatile makes a client built on one thread fully visible to threads that skip the lock.
     */
    private static volatile BluetoothClient client;

    public static BluetoothClient getClient() {
        if (client == null) {
            synchronized (BluetoothClientHolder.class) {
                if (client == null) {
                    client = new BluetoothClient(BaseApplication.getAppContext());
                }
            }
        }
        return client;
    }
}
