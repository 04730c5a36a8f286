/*
 * Creates one BluetoothClient on the application context lazily, using double-checked locking on a
 * volatile field so that concurrent first calls still share one client.
 */
package com.mibetro.tirepressure.manager;

import com.mibetro.midrive.base.BaseApplication;
import com.inuker.bluetooth.library.BluetoothClient;

public class BluetoothClientProvider {

    private static volatile BluetoothClient client;

    public static BluetoothClient getClient() {

        if (client == null) {
            synchronized (BluetoothClientProvider.class) {
                if (client == null) {
                    client = new BluetoothClient(BaseApplication.getAppContext());
                }
            }
        }

        return client;
    }
}
