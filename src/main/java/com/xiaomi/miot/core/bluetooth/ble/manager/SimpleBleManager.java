/*
 * Can require a list of service and characteristic UUID pairs, rejecting a device that lacks any
 * of them, and turns on notifications for those characteristics once per connection. During
 * service discovery the pairs are resolved into characteristics. After bonding or once the device
 * is ready, each characteristic gets a notification receiver and is enabled. A large MTU is
 * requested on initialization. On disconnect the MTU, the cached characteristics and the enable
 * flag are reset, so the next connection starts fresh.
 */
package com.xiaomi.miot.core.bluetooth.ble.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.callback.MtuCallback;

/**
 * 定义基础的连接框架
 */
@SuppressWarnings({"unused"})
public class SimpleBleManager extends BaseBleManager {
    // When null, no characteristics are required and nothing is enabled automatically.
    private List<Pair<UUID, UUID>> mRequiredNotificationUUIDs;
    // Zero, which the three-argument constructor leaves in place, or a negative value selects 517
    // in initialize.
    private int mCustomMtuSize;
    // Set after the first successful enableInitNotifications of a connection, so the calls from
    // onBonded and onDeviceReady do not enable twice; reset on disconnect.
    private boolean mRequiredNotificationsEnabled = false;
    private List<BluetoothGattCharacteristic> mRequiredNotificationCharacteristics;

    public SimpleBleManager(@NonNull Context context, @NonNull BleDeviceStateCallback callback,
                            @Nullable List<Pair<UUID, UUID>> notificationCharacteristicUUIDs) {
        super(context, callback);
        mRequiredNotificationUUIDs = notificationCharacteristicUUIDs;
    }

    public SimpleBleManager(@NonNull Context context, @NonNull BleDeviceStateCallback callback,
                            @Nullable List<Pair<UUID, UUID>> notificationCharacteristicUUIDs,
                            int customizedMtu) {
        super(context, callback);
        mRequiredNotificationUUIDs = notificationCharacteristicUUIDs;
        mCustomMtuSize = customizedMtu;
    }

    private void convertUUIDsToCharacteristics() {
        // Resolves only once per connection; pairs whose characteristic cannot be found are
        // skipped, so the list may be shorter than the UUID list.
        if (mRequiredNotificationUUIDs != null && mRequiredNotificationCharacteristics == null) {
            mRequiredNotificationCharacteristics = new ArrayList<>();
            for (Pair<UUID, UUID> uuidPair : mRequiredNotificationUUIDs) {
                BluetoothGattCharacteristic characteristic =
                        getCharacteristic(uuidPair.first, uuidPair.second);
                if (characteristic != null) {
                    mRequiredNotificationCharacteristics.add(characteristic);
                }
            }
        }
    }

    private void enableInitNotifications() {
        // Without a stored GATT nothing happens and the flag stays false, so a later call can try
        // again.
        if (mDuplicatedBluetoothGatt != null && !mRequiredNotificationsEnabled) {
            convertUUIDsToCharacteristics();
            if (mRequiredNotificationCharacteristics != null) {
                for (BluetoothGattCharacteristic characteristic : mRequiredNotificationCharacteristics) {
                    registerNotificationCallback(characteristic);
                    enableNotifications(characteristic).enqueue();
                }
            }
            // Set even when no pairs were given, so the list stays empty until disconnect.
            mRequiredNotificationsEnabled = true;
        }
    }

    @NonNull
    @Override
    protected BleManagerGattCallback getGattCallback() {
        return new BaseBleManagerGattCallback() {
            @Override
            protected void initialize() {
                // Example: customizedMtu 247 requests 247, while 0 requests 517, the largest ATT
                // MTU Android allows; the callback ignores the negotiated value.
                requestMtu(mCustomMtuSize > 0 ? mCustomMtuSize : 517)
                        .with(new MtuCallback() {
                            @Override
                            public void onMtuChanged(@NonNull BluetoothDevice device, int mtu) {

                            }
                        }).enqueue();
            }

            @Override
            protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
                if (super.isRequiredServiceSupported(gatt)) {
                    if (mRequiredNotificationUUIDs != null) {
                        convertUUIDsToCharacteristics();
                        // Example: three pairs with one characteristic absent leave a list of two,
                        // and 2 != 3, so the device is rejected.
                        return (mRequiredNotificationCharacteristics != null &&
                                (mRequiredNotificationUUIDs.size() ==
                                        mRequiredNotificationCharacteristics.size()));
                    }
                    return true;
                }
                return false;
            }

            @Override
            protected void onDeviceDisconnected() {
                super.onDeviceDisconnected();
                if (mRequiredNotificationCharacteristics != null) {
                    mRequiredNotificationCharacteristics.clear();
                    mRequiredNotificationCharacteristics = null;
                }
                mRequiredNotificationsEnabled = false;
                // Resets the tracked MTU to 23, the default ATT MTU, for the next connection.
                overrideMtu(23);
            }
        };
    }

    @NonNull
    @Override
    protected BleManagerCallbacks getManagerCallback() {
        return new BaseBleManagerCallbacks() {
            @Override
            public void onBonded(@NonNull BluetoothDevice device) {
                super.onBonded(device);
                // Both onBonded and onDeviceReady try to enable; whichever runs first with a
                // stored GATT does the work, and the flag makes the other a no-op.
                enableInitNotifications();
            }

            @Override
            public void onDeviceReady(@NonNull BluetoothDevice device) {
                super.onDeviceReady(device);
                enableInitNotifications();
            }
        };
    }
}
