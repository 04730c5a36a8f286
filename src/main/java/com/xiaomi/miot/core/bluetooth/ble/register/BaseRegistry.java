/*
 * Drives registration of one device. The subclass supplies a Connector, this object listens to it,
 * and register starts the connection with the caller's callback. When the GATT is ready, it
 * decides from the MI service's characteristics whether a server bind is needed. Subclasses then
 * read shouldBindToServer and call bind, which hands the token to a RealBinder. cancel stops both
 * the connector and the binder, and only the first call has any effect.
 */
package com.xiaomi.miot.core.bluetooth.ble.register;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import androidx.annotation.NonNull;

import com.xiaomi.miot.ble.BluetoothConstants;
import com.xiaomi.miot.core.bluetooth.ble.callback.RegisterCallback;
import com.xiaomi.miot.core.bluetooth.ble.connect.Connector;

public abstract class BaseRegistry implements Registry, Connector.Listener {
    /**
     * Starts as true and stays true until onBluetoothGattReady replaces it.
     */
    private boolean mNeedBindToServer;

    private volatile boolean mCanceled;
    private Connector mConnector;
    private Binder mBinder;

    /**
     * Set by register; it is package-private so that subclasses can report results on it.
     */
    RegisterCallback mCallback;

    BaseRegistry(int productId, String mac, String pass) {
        mNeedBindToServer = true;
        mCanceled = false;

        // Called from the constructor, so getConnector runs before any subclass field initializers
        // and must rely only on its arguments.
        mConnector = getConnector(productId, mac);
        mConnector.registerListener(this);
        mBinder = new RealBinder(productId, mac, pass);
    }

    @NonNull
    protected abstract Connector getConnector(int productId, String mac);

    private boolean checkNeedBindToServer(BluetoothGatt gatt) {
        if (gatt == null) {
            return false;
        }
        BluetoothGattService gattService = gatt.getService(BluetoothConstants.MISERVICE);
        if (gattService != null) {
            int count = 0;
            // Counts characteristics whose UUID is SN or beacon key, and returns true as soon as
            // the count reaches two. A null GATT, a missing service or fewer matches gives false.
            for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                if (characteristic.getUuid().equals(BluetoothConstants.CHARACTERISTIC_SN)
                        || characteristic.getUuid().equals(BluetoothConstants.CHARACTERISTIC_BEACONKEY)) {
                    count++;
                    if (count == 2) return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBluetoothGattReady(BluetoothGatt gatt) {
        mNeedBindToServer = checkNeedBindToServer(gatt);
    }

    @Override
    public void register(RegisterCallback callback) {
        mCallback = callback;
        mConnector.connect(mCallback);
    }

    @Override
    public void cancel() {
        // The flag makes every cancel call after the first a no-op.
        if (!mCanceled) {
            mCanceled = true;

            mConnector.cancel();
            mBinder.cancel();
        }
    }

    @Override
    public boolean isCanceled() {
        return mCanceled;
    }

    boolean shouldBindToServer() {
        return mNeedBindToServer;
    }

    void bind(byte[] token) {
        mBinder.bind(token, this, mCallback);
    }
}
