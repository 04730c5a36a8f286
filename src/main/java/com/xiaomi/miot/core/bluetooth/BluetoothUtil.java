package com.xiaomi.miot.core.bluetooth;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtil {
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
