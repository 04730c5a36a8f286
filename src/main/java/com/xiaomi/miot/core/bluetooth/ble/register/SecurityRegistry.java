/*
 * Registry that connects through a SecurityConnector. Once a token arrives, it either reports bind
 * success at once or binds the token, depending on BaseRegistry's GATT check.
 */
package com.xiaomi.miot.core.bluetooth.ble.register;

import androidx.annotation.NonNull;

import com.xiaomi.miot.core.bluetooth.ble.connect.Connector;
import com.xiaomi.miot.core.bluetooth.ble.connect.SecurityConnector;

public class SecurityRegistry extends BaseRegistry {
    public SecurityRegistry(int productId, String mac, String key) {
        super(productId, mac, key);
    }

    @NonNull
    @Override
    protected Connector getConnector(int productId, String mac) {
        return new SecurityConnector(productId, mac);
    }

    @Override
    public void onTokenReady(byte[] token) {
        // mCallback is set in register, which starts the connection that leads here.
        if (!shouldBindToServer()) {
            mCallback.onBindSuccess();
        } else {
            bind(token);
        }
    }
}
