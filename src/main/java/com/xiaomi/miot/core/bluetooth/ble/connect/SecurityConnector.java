/*
 * Binds a device that has no token yet. It writes SESSION_START to the auth characteristic,
 * enables token notifications, then creates a new token with BLECipher.generateToken and sends it
 * encrypted with a key from BLECipher.mixA over the MAC and product id. The device's reply, passed
 * through encrypt with the mixA key and then the mixB key, must equal that token. Then SESSION_END
 * encrypted with the token is written and verifySuccess finishes. Failures report -1 for the start
 * write, -2 for notification setup, -3 for a mismatch, -5 for a timeout and -6 for the final
 * write.
 */
package com.xiaomi.miot.core.bluetooth.ble.connect;

import android.os.Message;

import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.miot.ble.BluetoothConstants;
import com.xiaomi.miot.ble.security.BLECipher;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

public class SecurityConnector extends BaseConnector {
    private static final int MSG_NOTIFY_TIMEOUT = 1;

    private static final int SESSION_START = -561657200;
    private static final int SESSION_END = -95114350;

    public SecurityConnector(int productId, String mac) {
        // No token is passed; mToken stays null until processStep3 sets it, so the reply check and
        // final write rely on that step having run.
        super(productId, mac, null);
    }

    @Override
    protected void processStep1() {
        write(BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_AUTH, ByteUtil.fromInt(SESSION_START), new BleResponse<Void>() {
            @Override
            public void onResponse(Void result) {
                if (isCanceled()) {
                    return;
                }
                processStep2();
            }

            @Override
            public void onFailed(int code) {
                if (isCanceled()) {
                    return;
                }
                // Only this first write reports -1; later steps are reached only through its
                // success.
                mCallback.onVerifyFailure(-1);
            }
        });
    }

    private void processStep2() {
        if (registerTokenNotificationResponse(new BleResponse<byte[]>() {
            @Override
            public void onResponse(byte[] result) {
                if (isCanceled()) {
                    return;
                }

                // A notification is handled only while the timeout is pending, and removing the
                // timeout makes it the only one handled; earlier or later notifications are
                // dropped.
                if (mHandler.hasMessages(MSG_NOTIFY_TIMEOUT)) {
                    mHandler.removeMessages(MSG_NOTIFY_TIMEOUT);
                    // The reply is run through encrypt with the mixA key and then the mixB key,
                    // and must match the token sent in step 3 byte for byte.
                    byte[] secretKey = BLECipher.mixA(mMac, mProductId);
                    byte[] identity = BLECipher.encrypt(secretKey, result);
                    identity = BLECipher.encrypt(BLECipher.mixB(mMac, mProductId), identity);
                    if (ByteUtil.byteEquals(identity, mToken)) {
                        processStep4();
                    } else {
                        mCallback.onVerifyFailure(-3);
                    }
                }
            }

            @Override
            public void onFailed(int code) {

            }
        })) {
            // The token write waits for the enable to succeed so the device's reply to it can be
            // received.
            enableTokenNotification(new BleResponse<Void>() {
                @Override
                public void onResponse(Void result) {
                    if (isCanceled()) {
                        return;
                    }
                    processStep3();
                }

                @Override
                public void onFailed(int code) {
                    if (isCanceled()) {
                        return;
                    }
                    mCallback.onVerifyFailure(-2);
                }
            });
        } else {
            mCallback.onVerifyFailure(-2);
        }
    }

    private void processStep3() {
        // The new token replaces mToken; both the reply check and the SESSION_END encryption use
        // it.
        mToken = BLECipher.generateToken();

        // The token is sent encrypted with the same mixA key that the reply check applies first.
        byte[] stepThreeToken = BLECipher.mixA(mMac, mProductId);
        stepThreeToken = BLECipher.encrypt(stepThreeToken, mToken);
        write(BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_TOKEN, stepThreeToken, new BleResponse<Void>() {
            @Override
            public void onResponse(Void result) {

            }

            @Override
            public void onFailed(int code) {

            }
        });

        // time out if the token notification does not arrive
        mHandler.removeMessages(MSG_NOTIFY_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_TIMEOUT, 15 * 1000);
    }

    private void processStep4() {
        byte[] data = ByteUtil.fromInt(SESSION_END);
        data = BLECipher.encrypt(mToken, data);
        // Unlike the earlier token write, this write's result decides the outcome: success moves
        // on to verifySuccess and failure reports -6.
        write(BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_TOKEN, data, new BleResponse<Void>() {
            @Override
            public void onResponse(Void result) {
                if (isCanceled()) {
                    return;
                }

                verifySuccess();
            }

            @Override
            public void onFailed(int code) {
                if (isCanceled()) {
                    return;
                }
                mCallback.onVerifyFailure(-6);
            }
        });
    }

    @Override
    protected void processMessage(Message message) {
        // If no token reply arrives within 15 seconds, -5 is reported unless the connector was
        // canceled.
        if (isCanceled()) {
            return;
        }

        switch (message.what) {
            case MSG_NOTIFY_TIMEOUT:
                mCallback.onVerifyFailure(-5);
                break;
            default:
                break;
        }
    }
}
