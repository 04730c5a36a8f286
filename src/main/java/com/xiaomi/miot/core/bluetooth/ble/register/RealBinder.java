/*
 * Binder that records the token, cancelable and callback passed to bind, next to the product id,
 * MAC and pass given at construction. Private helpers turn stored byte arrays into text and look
 * up the product's bind style in ConfigManager.
 */
package com.xiaomi.miot.core.bluetooth.ble.register;

import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.miot.core.bluetooth.ble.Cancelable;
import com.xiaomi.miot.core.bluetooth.ble.callback.RegisterCallback;
import com.xiaomi.miot.core.config.ConfigManager;

public class RealBinder implements Binder {

    private static final int BIND_FAILED = -381567184;
    private static final int BIND_SUCCESS = -1402883792;

    private byte[] mToken;
    private byte[] mSN;
    private byte[] mBeaconKey;
    private Cancelable mCancelable;
    private RegisterCallback mCallback;

    private final int mProductId;
    private final String mMac;
    /**
     * Holds the pass argument from the constructor.
     */
    private final String mSmac;

    RealBinder(int productId, String mac, String pass) {
        mProductId = productId;
        mMac = mac;
        mSmac = pass;
    }

    @Override
    public void bind(byte[] token, Cancelable cancelable, RegisterCallback callback) {
        mToken = token;
        mCancelable = cancelable;
        mCallback = callback;
    }

    @Override
    public void cancel() {

    }

    private int getBindStyle() {
        // Looks up the product by id in ConfigManager and reads its bt_bind_style field.
        return ConfigManager.get().getProductByProductId(mProductId).bt_bind_style;
    }

    private String getSNText() {
        // The SN is rendered as decoded text, while the beacon key and the token go through
        // getByteHexText.
        return getByteText(mSN);
    }

    private String getBeaconKeyText() {
        return getByteHexText(mBeaconKey);
    }

    private String getTokenText() {
        return getByteHexText(mToken);
    }

    private String getByteText(byte[] bytes) {
        // Empty input gives an empty string; otherwise the bytes are decoded with the platform
        // default charset.
        if (ByteUtil.isEmpty(bytes)) return "";
        return new String(bytes);
    }

    private String getByteHexText(byte[] bytes) {
        // Empty input gives an empty string; otherwise formatting is delegated to
        // ByteUtil.byteToString.
        if (ByteUtil.isEmpty(bytes)) return "";
        return ByteUtil.byteToString(bytes);
    }
}
