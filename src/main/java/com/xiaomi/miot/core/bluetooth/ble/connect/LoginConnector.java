/*
 * Logs in to a device with a token already known. Once token notifications are enabled, it writes
 * SESSION_START to the auth characteristic and waits up to 15 seconds for a tick notification.
 * From the tick and the token it derives a session key, writes SESSION_END encrypted with that
 * key, and waits up to 15 seconds for a confirm notification. Which timeout message is pending
 * tells the notification handler which reply it is receiving.
 */
package com.xiaomi.miot.core.bluetooth.ble.connect;

import android.os.Message;

import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.miot.ble.BluetoothConstants;
import com.xiaomi.miot.ble.security.BLECipher;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.util.Arrays;

public class LoginConnector extends BaseConnector {
    private static final int TICK_LEN = 4;
    private static final int SESSION_START = -851198976;
    private static final int SESSION_CONFIRM = 916084937;
    private static final int SESSION_END = -1816155127;

    private static final int MSG_NOTIFY_TICK_TIMEOUT = 1;
    private static final int MSG_NOTIFY_CONFIRM_TIMEOUT = 2;

    private byte[] mEncryptKey;

    public LoginConnector(int productId, String mac, byte[] token) {
        super(productId, mac, token);
    }

    @Override
    protected void processStep1() {
        if (registerTokenNotificationResponse(new BleResponse<byte[]>() {
            @Override
            public void onResponse(byte[] result) {
                if (isCanceled()) {
                    return;
                }

                // Removing the pending tick timeout both stops it and keeps a second tick from
                // being handled; notifications arriving with neither timeout pending are ignored.
                if (mHandler.hasMessages(MSG_NOTIFY_TICK_TIMEOUT)) {
                    mHandler.removeMessages(MSG_NOTIFY_TICK_TIMEOUT);
                    byte[] bytes = result;
                    // Ticks shorter than TICK_LEN bytes fail with -4. mToken must hold at least
                    // TICK_LEN bytes for the key loop below.
                    if (bytes != null && bytes.length >= TICK_LEN) {
                        byte[] beforeEncryptKey = BLECipher.encrypt(mToken, bytes);
                        // The key is a copy of the token whose first four bytes are XORed with the
                        // encrypted tick, e.g. token byte 0x12 with tick byte 0x34 gives 0x26;
                        // later bytes stay as in the token.
                        mEncryptKey = Arrays.copyOfRange(mToken, 0, mToken.length);
                        for (int i = 0; i < TICK_LEN; ++i) {
                            mEncryptKey[i] ^= beforeEncryptKey[i];
                        }
                        processStep3(BLECipher.encrypt(mEncryptKey, ByteUtil.fromInt(SESSION_END)));
                    } else {
                        mCallback.onVerifyFailure(-4);
                    }
                } else if (mHandler.hasMessages(MSG_NOTIFY_CONFIRM_TIMEOUT)) {
                    mHandler.removeMessages(MSG_NOTIFY_CONFIRM_TIMEOUT);
                    byte[] confirm = BLECipher.encrypt(mEncryptKey, result);
                    // Only the first TICK_LEN bytes of the encrypted reply are compared with the
                    // SESSION_CONFIRM bytes; a mismatch reports -3.
                    if (ByteUtil.byteEquals(Arrays.copyOfRange(confirm, 0, TICK_LEN), ByteUtil.fromInt(SESSION_CONFIRM))) {
                        verifySuccess();
                    } else {
                        mCallback.onVerifyFailure(-3);
                    }
                }
            }

            @Override
            public void onFailed(int code) {

            }
        })) {
            // The start write waits for the enable to succeed so the tick sent in reply can be
            // delivered; a failed enable or registration reports -2.
            enableTokenNotification(new BleResponse<Void>() {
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
                    mCallback.onVerifyFailure(-2);
                }
            });
        } else {
            mCallback.onVerifyFailure(-2);
        }
    }

    private void processStep2() {
        // The write result is ignored; the tick timeout is armed as soon as the write is queued,
        // and removing an older one first keeps only one pending.
        write(BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_AUTH, ByteUtil.fromInt(SESSION_START), new BleResponse<Void>() {
            @Override
            public void onResponse(Void result) {

            }

            @Override
            public void onFailed(int code) {

            }
        });
        mHandler.removeMessages(MSG_NOTIFY_TICK_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_TICK_TIMEOUT, 15 * 1000);
    }

    private void processStep3(byte[] confirm) {
        write(BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_TOKEN, confirm, new BleResponse<Void>() {
            @Override
            public void onResponse(Void result) {

            }

            @Override
            public void onFailed(int code) {

            }
        });
        // Arming the confirm timeout also tells the notification handler to treat the next
        // notification as the confirm.
        mHandler.removeMessages(MSG_NOTIFY_CONFIRM_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_CONFIRM_TIMEOUT, 15 * 1000);
    }

    @Override
    protected void processMessage(Message message) {
        // After cancel nothing is reported; either timeout expiring reports -5.
        if (isCanceled()) {
            return;
        }

        switch (message.what) {
            case MSG_NOTIFY_CONFIRM_TIMEOUT:
            case MSG_NOTIFY_TICK_TIMEOUT:
                mCallback.onVerifyFailure(-5);
                break;
            default:
                break;
        }
    }
}
