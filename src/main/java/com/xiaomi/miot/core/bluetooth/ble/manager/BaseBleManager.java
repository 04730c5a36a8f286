/*
 * Wraps the Nordic BleManager so every GATT operation reports through a BleResponse. Each public
 * method builds a Request and attaches a success callback that calls onResponse, and
 * enqueueRequest adds a fail callback that passes the library status to onFailed. Characteristic
 * lookups go through mDuplicatedBluetoothGatt. The GATT callback stores it at service discovery
 * and clears it on disconnect, so lookups fail early with -1 or -3 while it is unset.
 * Notifications flow from one NotificationReceiver per characteristic to every BleResponse
 * registered under that characteristic UUID. Subclasses supply both callbacks and should extend
 * the base callback classes so this shared state stays current.
 */
package com.xiaomi.miot.core.bluetooth.ble.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.Request;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * 定义连接框架的基类，支持简单的连接请求功能
 */
@SuppressWarnings("unused")
public abstract class BaseBleManager extends BleManager<BleManagerCallbacks> {
    private final static String TAG = "BleManager";
    /**
     * Set by BaseBleManagerGattCallback when services are checked and cleared on disconnect; while
     * it is null no characteristic can be resolved, and a completed connect reports -2.
     */
    protected BluetoothGatt mDuplicatedBluetoothGatt;
    private final BleDeviceStateCallback mDeviceStateCallback;

    /**
     * One receiver per characteristic object, so setNotificationCallback is attached only once;
     * the map is cleared on disconnect, and one entry is dropped when its notifications are
     * disabled.
     */
    private Map<BluetoothGattCharacteristic, NotificationReceiver> mNotificationReceivers =
            new HashMap<>();
    /**
     * Listeners are keyed by characteristic UUID only; the service UUID passed to add and remove
     * is not used, so equal characteristic UUIDs in different services share one list. Entries
     * survive disconnects.
     */
    private Map<UUID, List<BleResponse<byte[]>>> mNotificationResponses = new HashMap<>();

    public BaseBleManager(@NonNull Context context, @NonNull BleDeviceStateCallback deviceStateCallback) {
        super(context);
        mDeviceStateCallback = deviceStateCallback;
        // getManagerCallback runs inside this constructor, before subclass fields are assigned, so
        // implementations must not read them.
        setGattCallbacks(getManagerCallback());
    }

    @NonNull
    protected abstract BleManagerCallbacks getManagerCallback();

    /**
     * The done or with callback must already be attached; failures pass the library status
     * unchanged, while -1, -2 and -3 come from this class.
     */
    private void enqueueRequest(@NonNull Request request, @NonNull BleResponse response) {
        request.fail(new GeneralFailCallback(response)).enqueue();
    }

    /**
     * A listener equal to one already in the list is ignored. Values arrive only after
     * registerNotificationCallback has installed a receiver for the characteristic.
     */
    public void addNotificationResponse(UUID service, UUID character,
                                        @NonNull BleResponse<byte[]> response) {
        List<BleResponse<byte[]>> responseList =
                mNotificationResponses.get(character);
        if (responseList == null) {
            responseList = new ArrayList<>();
            mNotificationResponses.put(character, responseList);
        }
        if (!responseList.contains(response)) {
            responseList.add(response);
        }
    }

    public void connect(String macAddress, boolean autoConnect,
                        @NonNull BleResponse<BluetoothGatt> response) {
        // With no default adapter nothing is enqueued and the response is never called.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            BluetoothDevice device = adapter.getRemoteDevice(macAddress);
            // Up to three retries 100 ms apart; on success the GATT stored during service
            // discovery is returned, or -2 if it has been cleared meanwhile.
            Request request = connect(device)
                    .useAutoConnect(autoConnect)
                    .retry(3, 100)
                    .done(new SuccessCallback() {
                        @Override
                        public void onRequestCompleted(@NonNull BluetoothDevice device) {
                            BluetoothGatt gatt = mDuplicatedBluetoothGatt;
                            if (gatt != null) {
                                response.onResponse(gatt);
                            } else {
                                response.onFailed(-2);
                            }
                        }
                    });
            enqueueRequest(request, response);
        }
    }

    public void createBond(@NonNull final BleResponse<Void> response) {
        Request request = createBond().done(new SuccessCallback() {
            @Override
            public void onRequestCompleted(@NonNull BluetoothDevice device) {
                response.onResponse(null);
            }
        });
        enqueueRequest(request, response);
    }

    public void disableNotifications(final UUID service, final UUID character,
                                     @NonNull final BleResponse<Void> response) {
        // A failed lookup has already reported -1 or -3 through the response, so nothing more is
        // done here.
        final BluetoothGattCharacteristic characteristic = getCharacteristic(service, character,
                response);
        if (characteristic != null) {
            Request request = disableNotifications(characteristic).done(new SuccessCallback() {
                @Override
                public void onRequestCompleted(@NonNull BluetoothDevice device) {
                    // Dropping the receiver lets a later registerNotificationCallback attach a
                    // fresh one for this characteristic.
                    mNotificationReceivers.remove(characteristic);
                    response.onResponse(null);
                }
            });

            enqueueRequest(request, response);
        }
    }

    public void disconnect(@NonNull final BleResponse<Void> response) {
        Request request = disconnect().done(new SuccessCallback() {
            @Override
            public void onRequestCompleted(@NonNull BluetoothDevice device) {
                response.onResponse(null);
            }
        });

        enqueueRequest(request, response);
    }

    public void enableNotifications(UUID service, UUID character,
                                    @NonNull final BleResponse<Void> response) {
        // This only turns notifications on at the device; values reach listeners only if
        // registerNotificationCallback has also been called for this characteristic.
        BluetoothGattCharacteristic characteristic = getCharacteristic(service, character, response);
        if (characteristic != null) {
            Request request = enableNotifications(characteristic).done(new SuccessCallback() {
                @Override
                public void onRequestCompleted(@NonNull BluetoothDevice device) {
                    response.onResponse(null);
                }
            });
            enqueueRequest(request, response);
        }
    }

    /**
     * Returns null when there is no stored GATT, the service is absent, or the characteristic is
     * absent; it reports nothing to any response.
     */
    @Nullable
    BluetoothGattCharacteristic getCharacteristic(UUID service, UUID uuid) {
        BluetoothGatt gatt = mDuplicatedBluetoothGatt;
        if (gatt != null) {
            BluetoothGattService gattService = gatt.getService(service);
            if (gattService != null) {
                BluetoothGattCharacteristic gattCharacteristic =
                        gattService.getCharacteristic(uuid);
                if (gattCharacteristic != null) {
                    return gattCharacteristic;
                }
            }
        }
        return null;
    }

    /**
     * Returns the MTU the library currently tracks, which may differ from the size that was asked
     * for.
     */
    public int getRequestedMtu() {
        return getMtu();
    }

    @Override
    public void log(int priority, @NonNull String message) {
        // Maps Android log priorities onto BleLog: INFO and WARN become warnings, ERROR and ASSERT
        // become errors, and VERBOSE, DEBUG or any other value becomes debug.
        switch (priority) {
            case Log.INFO:
            case Log.WARN:
                BleLog.w(TAG, message);
                break;
            case Log.ERROR:
            case Log.ASSERT:
                BleLog.e(TAG, message);
                break;
            default:
                BleLog.d(TAG, message);
                break;
        }
    }

    public void readCharacteristic(UUID service, UUID character,
                                   @NonNull final BleResponse<byte[]> response) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(service, character, response);
        if (characteristic != null) {
            // The with callback receives the read value and passes its raw bytes to the response.
            Request request = readCharacteristic(characteristic).with(new DataReceivedCallback() {
                @Override
                public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
                    response.onResponse(data.getValue());
                }
            });
            enqueueRequest(request, response);
        }
    }

    /**
     * Returns false without reporting anything when the characteristic cannot be resolved, for
     * example before a connection.
     */
    public boolean registerNotificationCallback(UUID service, UUID character) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(service, character);
        if (characteristic != null) {
            registerNotificationCallback(characteristic);
            return true;
        }
        return false;
    }

    public void removeBond(@NonNull final BleResponse<Void> response) {
        Request request = removeBond().done(new SuccessCallback() {
            @Override
            public void onRequestCompleted(@NonNull BluetoothDevice device) {
                response.onResponse(null);
            }
        });

        enqueueRequest(request, response);
    }

    public void removeNotificationResponse(UUID service, UUID character,
                                           @NonNull BleResponse<byte[]> response) {
        // Removing under an unknown UUID does nothing; a list is kept even after it becomes empty.
        List<BleResponse<byte[]>> responseList = mNotificationResponses.get(character);
        if (responseList != null) {
            responseList.remove(response);
        }
    }

    public void writeCharacteristic(UUID service, UUID character, byte[] data,
                                    @NonNull final BleResponse<Void> response) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(service, character, response);
        if (characteristic != null) {
            Request request = writeCharacteristic(characteristic, data).done(new SuccessCallback() {
                @Override
                public void onRequestCompleted(@NonNull BluetoothDevice device) {
                    response.onResponse(null);
                }
            });
            enqueueRequest(request, response);
        }
    }

    /**
     * Checks the map first, so repeated calls for the same characteristic keep the first receiver
     * rather than installing another.
     */
    void registerNotificationCallback(@NonNull BluetoothGattCharacteristic characteristic) {
        NotificationReceiver receiver = mNotificationReceivers.get(characteristic);
        if (receiver == null) {
            receiver = new NotificationReceiver(characteristic);
            setNotificationCallback(characteristic).with(receiver);
            mNotificationReceivers.put(characteristic, receiver);
        }
    }

    /**
     * Tells apart why lookup failed: -3 when connected but the service or characteristic is
     * absent, -1 when not connected.
     */
    private BluetoothGattCharacteristic getCharacteristic(UUID service, UUID character,
                                                          @NonNull BleResponse response) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(service, character);
        if (characteristic != null) {
            return characteristic;
        }
        if (isConnected()) {
            response.onFailed(-3);
        } else {
            response.onFailed(-1);
        }
        return null;
    }

    /**
     * Same flow as the three-argument connect, but the retry count, the retry interval and the
     * timeout, in milliseconds, come from the caller.
     */
    public void connect(String macAddress, boolean autoConnect, int maxRetry, int retryInterval,
                        long timeoutOperation, @NonNull final BleResponse<BluetoothGatt> response) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            BluetoothDevice device = adapter.getRemoteDevice(macAddress);
            Request request = connect(device)
                    .useAutoConnect(autoConnect)
                    .retry(maxRetry, retryInterval)
                    .timeout(timeoutOperation)
                    .done(new SuccessCallback() {
                        @Override
                        public void onRequestCompleted(@NonNull BluetoothDevice device) {
                            BluetoothGatt gatt = mDuplicatedBluetoothGatt;
                            if (gatt != null) {
                                response.onResponse(gatt);
                            } else {
                                response.onFailed(-2);
                            }
                        }
                    });
            enqueueRequest(request, response);
        }
    }

    /**
     * Holds the caller's response so any request failure reaches it with the library status.
     */
    private static class GeneralFailCallback implements FailCallback {
        private BleResponse bleResponse;

        GeneralFailCallback(@NonNull BleResponse bleResponse) {
            this.bleResponse = bleResponse;
        }

        @Override
        public void onRequestFailed(@NonNull BluetoothDevice device, int status) {
            bleResponse.onFailed(status);
        }
    }

    /**
     * Looks up listeners by the characteristic UUID on every value, so listeners added after
     * registration still receive later values.
     */
    private class NotificationReceiver implements DataReceivedCallback {
        private final BluetoothGattCharacteristic characteristic;

        NotificationReceiver(BluetoothGattCharacteristic characteristic) {
            this.characteristic = characteristic;
        }

        @Override
        public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
            List<BleResponse<byte[]>> responseList =
                    mNotificationResponses.get(characteristic.getUuid());
            if (responseList != null) {
                // Iterates over a copy so a listener can add or remove itself inside onResponse
                // without a ConcurrentModificationException.
                List<BleResponse<byte[]>> tempList = new ArrayList<>(responseList);
                Iterator<BleResponse<byte[]>> iterator = tempList.iterator();
                while (iterator.hasNext()) {
                    BleResponse<byte[]> response = iterator.next();
                    response.onResponse(data.getValue());
                }
            }
        }
    }

    /**
     * Subclass overrides must call super first, so the GATT is stored before services are checked
     * and cleared on disconnect.
     */
    protected class BaseBleManagerGattCallback extends BleManagerGattCallback {
        @CallSuper
        @Override
        protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
            // Stores the GATT for later lookups and accepts any device; subclasses narrow the
            // check.
            mDuplicatedBluetoothGatt = gatt;
            return true;
        }

        @CallSuper
        @Override
        protected void onDeviceDisconnected() {
            mDuplicatedBluetoothGatt = null;
            // Receivers belong to this connection and must be registered again after a reconnect,
            // while the listener lists are kept.
            mNotificationReceivers.clear();
        }
    }

    /**
     * Forwards bond and connection events to the BleDeviceStateCallback by MAC address; the empty
     * handlers are points for subclasses to extend.
     */
    protected class BaseBleManagerCallbacks implements BleManagerCallbacks {

        @CallSuper
        @Override
        public void onBonded(@NonNull BluetoothDevice device) {
            mDeviceStateCallback.onBonded(device.getAddress());
        }

        @Override
        public void onBondingRequired(@NonNull BluetoothDevice device) {

        }

        @CallSuper
        @Override
        public void onBondingFailed(@NonNull BluetoothDevice device) {
            mDeviceStateCallback.onBondingFailed(device.getAddress());
        }

        @CallSuper
        @Override
        public void onDeviceConnected(@NonNull BluetoothDevice device) {
            mDeviceStateCallback.onDeviceConnected(device.getAddress());
        }

        @CallSuper
        @Override
        public void onDeviceConnecting(@NonNull BluetoothDevice device) {

        }

        @CallSuper
        @Override
        public void onDeviceDisconnected(@NonNull BluetoothDevice device) {
            mDeviceStateCallback.onDeviceDisconnected(device.getAddress());
        }

        @CallSuper
        @Override
        public void onDeviceDisconnecting(@NonNull BluetoothDevice device) {

        }

        @CallSuper
        @Override
        public void onDeviceNotSupported(@NonNull BluetoothDevice device) {

        }

        @CallSuper
        @Override
        public void onDeviceReady(@NonNull BluetoothDevice device) {

        }

        @CallSuper
        @Override
        public void onError(@NonNull BluetoothDevice device, @NonNull String message, int errorCode) {

        }

        @CallSuper
        @Override
        public void onLinkLossOccurred(@NonNull BluetoothDevice device) {
            // A link loss is reported to the state callback as a disconnection.
            mDeviceStateCallback.onDeviceDisconnected(device.getAddress());
        }

        @CallSuper
        @Override
        public void onServicesDiscovered(@NonNull BluetoothDevice device,
                                         boolean optionalServicesFound) {

        }
    }
}
