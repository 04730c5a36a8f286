package com.xiaomi.miot.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.ble.BluetoothConstants;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;
import com.xiaomi.miot.core.bluetooth.ble.callback.SearchCallback;
import com.xiaomi.miot.core.bluetooth.ble.manager.BaseBleManager;
import com.xiaomi.miot.core.bluetooth.ble.manager.BleDeviceStateCallback;
import com.xiaomi.miot.core.bluetooth.ble.manager.MiBleManager;
import com.xiaomi.miot.core.bluetooth.ble.manager.SimpleBleManager;
import com.xiaomi.miot.core.bluetooth.ble.recognize.BeaconRecognizer;
import com.xiaomi.miot.core.bluetooth.ble.recognize.NameRecognizer;
import com.xiaomi.miot.core.bluetooth.ble.recognize.Recognizer;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Entry point of the BLE library: one connection manager per device MAC, searches through the
 * scanner, and the listeners for link and adapter state. Calls are made on the main thread.
 */
public class BluetoothManager {
    private static final String TAG = "BluetoothManager";
    /**
     * Reported to a response when no connection to the MAC was ever made.
     */
    private static final int CODE_NOT_CONNECTED = -1;

    private static volatile BluetoothManager sInstance;

    private Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BaseBleManager> mManagers = new HashMap<>();
    private final Map<String, List<BluetoothConnectStateListener>> mConnectListeners = new HashMap<>();
    private final List<BluetoothStateListener> mStateListeners = new ArrayList<>();
    private BroadcastReceiver mStateReceiver;

    private ScanCallback mScanCallback;
    private final Runnable mSearchTimeout = new Runnable() {
        @Override
        public void run() {
            SearchCallback callback = stopScan();
            if (callback != null) {
                callback.onStop();
            }
        }
    };
    private SearchCallback mSearchCallback;

    private final BleDeviceStateCallback mDeviceStateCallback = new BleDeviceStateCallback() {
        @Override
        public void onBonded(String macAddress) {
        }

        @Override
        public void onBondingFailed(String macAddress) {
        }

        @Override
        public void onDeviceConnected(String macAddress) {
            notifyConnectState(macAddress, BluetoothProfile.STATE_CONNECTED);
        }

        @Override
        public void onDeviceDisconnected(String macAddress) {
            notifyConnectState(macAddress, BluetoothProfile.STATE_DISCONNECTED);
        }
    };

    public static void init(Context context, BleLog.Logger logger) {
        get().mContext = context.getApplicationContext();
        BleLog.setLogger(logger);
    }

    public static BluetoothManager get() {
        if (sInstance == null) {
            synchronized (BluetoothManager.class) {
                if (sInstance == null) {
                    sInstance = new BluetoothManager();
                }
            }
        }
        return sInstance;
    }

    private void notifyConnectState(String mac, int status) {
        List<BluetoothConnectStateListener> listeners = mConnectListeners.get(mac);
        if (listeners != null) {
            for (BluetoothConnectStateListener listener : new ArrayList<>(listeners)) {
                listener.onConnectStateChanged(mac, status);
            }
        }
    }

    /**
     * Connects to a device that must offer the MISERVICE service.
     */
    public void connectMiBle(String mac, BleResponse<BluetoothGatt> response) {
        BaseBleManager manager = mManagers.get(mac);
        if (manager == null) {
            manager = new MiBleManager(mContext, mDeviceStateCallback);
            mManagers.put(mac, manager);
        }
        manager.connect(mac, false, response);
    }

    /**
     * Connects and, once ready, enables the notifications of the given service and
     * characteristic pairs, all of which the device must offer; mtu is the size to request.
     */
    public void connectBle(String mac, boolean autoConnect, List<Pair<UUID, UUID>> notificationUUIDs,
                           BleResponse<BluetoothGatt> response, int mtu) {
        BaseBleManager manager = mManagers.get(mac);
        if (manager == null) {
            manager = new SimpleBleManager(mContext, mDeviceStateCallback, notificationUUIDs, mtu);
            mManagers.put(mac, manager);
        }
        manager.connect(mac, autoConnect, response);
    }

    /**
     * As above with the library's default MTU, and with the retry count, retry interval and
     * operation timeout (ms) given by the caller.
     */
    public void connectBle(String mac, boolean autoConnect, int maxRetry, int retryInterval, long timeout,
                           List<Pair<UUID, UUID>> notificationUUIDs, BleResponse<BluetoothGatt> response) {
        BaseBleManager manager = mManagers.get(mac);
        if (manager == null) {
            manager = new SimpleBleManager(mContext, mDeviceStateCallback, notificationUUIDs);
            mManagers.put(mac, manager);
        }
        manager.connect(mac, autoConnect, maxRetry, retryInterval, timeout, response);
    }

    /**
     * Disconnects and forgets the connection, so the next connect starts afresh.
     */
    public void disconnect(String mac, final BleResponse<Void> response) {
        final BaseBleManager manager = mManagers.remove(mac);
        if (manager == null) {
            response.onFailed(CODE_NOT_CONNECTED);
            return;
        }
        manager.disconnect(new BleResponse<Void>() {
            @Override
            public void onResponse(Void result) {
                manager.close();
                response.onResponse(result);
            }

            @Override
            public void onFailed(int errorCode) {
                manager.close();
                response.onFailed(errorCode);
            }
        });
    }

    /**
     * The MTU in use on the connection to the MAC, or the default 23 when there is none.
     */
    public int getMtu(String mac) {
        BaseBleManager manager = mManagers.get(mac);
        return manager != null ? manager.getRequestedMtu() : BluetoothConstants.DEFAULT_MTU;
    }

    public void read(String mac, UUID service, UUID character, BleResponse<byte[]> response) {
        BaseBleManager manager = mManagers.get(mac);
        if (manager == null) {
            response.onFailed(CODE_NOT_CONNECTED);
        } else {
            manager.readCharacteristic(service, character, response);
        }
    }

    public void write(String mac, UUID service, UUID character, byte[] bytes, BleResponse<Void> response) {
        BaseBleManager manager = mManagers.get(mac);
        if (manager == null) {
            response.onFailed(CODE_NOT_CONNECTED);
        } else {
            manager.writeCharacteristic(service, character, bytes, response);
        }
    }

    public void enableNotification(String mac, UUID service, UUID character, BleResponse<Void> response) {
        BaseBleManager manager = mManagers.get(mac);
        if (manager == null) {
            response.onFailed(CODE_NOT_CONNECTED);
        } else {
            manager.enableNotifications(service, character, response);
        }
    }

    public void disableNotification(String mac, UUID service, UUID character, BleResponse<Void> response) {
        BaseBleManager manager = mManagers.get(mac);
        if (manager == null) {
            response.onFailed(CODE_NOT_CONNECTED);
        } else {
            manager.disableNotifications(service, character, response);
        }
    }

    /**
     * False when there is no connection or the characteristic is not known yet.
     */
    public boolean registerNotificationCallback(String mac, UUID service, UUID character) {
        BaseBleManager manager = mManagers.get(mac);
        return manager != null && manager.registerNotificationCallback(service, character);
    }

    public boolean addNotificationResponse(String mac, UUID service, UUID character, BleResponse<byte[]> response) {
        BaseBleManager manager = mManagers.get(mac);
        if (manager == null) {
            return false;
        }
        manager.addNotificationResponse(service, character, response);
        return true;
    }

    public void removeNotificationResponse(String mac, UUID service, UUID character, BleResponse<byte[]> response) {
        BaseBleManager manager = mManagers.get(mac);
        if (manager != null) {
            manager.removeNotificationResponse(service, character, response);
        }
    }

    public void addConnectStatusListener(String mac, BluetoothConnectStateListener listener) {
        List<BluetoothConnectStateListener> listeners = mConnectListeners.get(mac);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mConnectListeners.put(mac, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConnectStatusListener(String mac, BluetoothConnectStateListener listener) {
        List<BluetoothConnectStateListener> listeners = mConnectListeners.get(mac);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void addBluetoothStateListener(BluetoothStateListener listener) {
        if (mStateReceiver == null) {
            mStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    for (BluetoothStateListener l : new ArrayList<>(mStateListeners)) {
                        l.onStateChanged(state);
                    }
                }
            };
            mContext.registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        if (!mStateListeners.contains(listener)) {
            mStateListeners.add(listener);
        }
    }

    public void removeBluetoothStateListener(BluetoothStateListener listener) {
        mStateListeners.remove(listener);
    }

    public void searchBleByNamePrefix(List<String> namePrefixes, SearchCallback callback, long timeout) {
        searchBleByRecognizer(new NameRecognizer(namePrefixes), callback, timeout);
    }

    /**
     * Finds devices whose beacon names one of the (type, model) pairs.
     */
    public void searchBleByMiBeacon(List<Pair<Integer, Integer>> deviceTypeModels, SearchCallback callback, long timeout) {
        searchBleByRecognizer(new BeaconRecognizer(deviceTypeModels), callback, timeout);
    }

    /**
     * Scans for timeout milliseconds and reports each result the recognizer accepts. A running
     * search is stopped first, without its onStop.
     */
    public void searchBleByRecognizer(final Recognizer recognizer, final SearchCallback callback, long timeout) {
        stopScan();
        mSearchCallback = callback;
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BleDevice device = recognizer.recognize(result);
                if (device != null) {
                    callback.onFound(device);
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                BleLog.w(TAG, "scan failed: " + errorCode);
                if (stopScan() != null) {
                    callback.onFailed(errorCode);
                }
            }
        };
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        BluetoothLeScannerCompat.getScanner().startScan(null, settings, mScanCallback);
        mHandler.postDelayed(mSearchTimeout, timeout);
    }

    /**
     * Ends the running search, if any, without calling its onStop.
     */
    public void stopSearch() {
        stopScan();
    }

    /**
     * Returns the callback of the search that was running, or null.
     */
    private SearchCallback stopScan() {
        mHandler.removeCallbacks(mSearchTimeout);
        SearchCallback callback = mSearchCallback;
        if (mScanCallback != null) {
            try {
                BluetoothLeScannerCompat.getScanner().stopScan(mScanCallback);
            } catch (IllegalStateException e) {
                // The adapter was turned off meanwhile; the scan is over anyway.
                BleLog.w(TAG, "stop scan: " + e.getMessage());
            }
        }
        mScanCallback = null;
        mSearchCallback = null;
        return callback;
    }
}
