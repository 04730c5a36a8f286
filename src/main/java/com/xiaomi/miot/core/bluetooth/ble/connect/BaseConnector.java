/*
 * Shared base for connectors that open a BLE link to one device, identified by its MAC, and then
 * run a token handshake over the MISERVICE characteristics through the BluetoothManager singleton.
 * connect() requests the link, reports onConnectSuccess and hands control to the subclass's
 * processStep1(). Subclasses then register and enable notifications, write and read through the
 * helpers here, and arm timeouts on mHandler, whose messages reach processMessage on the main
 * thread. A successful handshake ends in verifySuccess(), which reads the firmware version,
 * reports onVerifySuccess and gives mToken to the listener. cancel() sets a flag that subclass
 * callbacks check, clears notifications and pending messages, and disconnects.
 */
package com.xiaomi.miot.core.bluetooth.ble.connect;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.miot.ble.BluetoothConstants;
import com.xiaomi.miot.ble.security.BLECipher;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.callback.ConnectCallback;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.util.UUID;

public abstract class BaseConnector implements Connector {
    final int mProductId;
    final String mMac;
    /**
     * Key used by the handshake and handed to the listener on success; subclasses may reassign it
     * while the handshake runs.
     */
    byte[] mToken;

    /**
     * Handler this connector added for token notifications, kept so it can be removed later; null
     * when none is registered.
     */
    private BleResponse<byte[]> mTokenNotificationResponse;
    /**
     * Set only after enabling token notifications succeeds, so teardown sends a disable request
     * only for a notification that is on.
     */
    private boolean mTokenNotificationOpened = false;
    private BleResponse<byte[]> mAuthNotificationResponse;
    private boolean mAuthNotificationOpened = false;

    /**
     * Set once by cancel() and never cleared; volatile so the flag set there is seen by checks
     * made in callbacks.
     */
    private volatile boolean mCanceled = false;
    ConnectCallback mCallback;
    private Listener mListener;

    /**
     * Bound to the main looper, so timeout messages and processMessage run on the main thread;
     * cancel() removes every pending message.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            processMessage(msg);
        }
    };

    public BaseConnector(int productId, String mac, byte[] token) {
        mProductId = productId;
        mMac = mac;
        mToken = token;
    }

    /**
     * First protocol step, called from connect() only after the link is up and onConnectSuccess
     * has been reported.
     */
    protected abstract void processStep1();

    /**
     * Receives messages posted to mHandler, which subclasses use as delayed timeouts.
     */
    protected abstract void processMessage(Message message);

    /**
     * Handlers are detached first and the enabled notifications are disabled afterwards; each part
     * does nothing if its handler or flag is not set.
     */
    private void disableAllNotifications() {
        removeTokenNotificationResponse();
        removeAuthNotificationResponse();

        disableTokenNotification();
        disableAuthNotification();
    }

    /**
     * The flag is cleared before the request and the result is ignored, so a second call does
     * nothing even if the disable fails.
     */
    private void disableAuthNotification() {
        if (mAuthNotificationOpened) {
            mAuthNotificationOpened = false;
            BluetoothManager.get().disableNotification(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_AUTH, new BleResponse<Void>() {
                @Override
                public void onResponse(Void result) {

                }

                @Override
                public void onFailed(int code) {

                }
            });
        }
    }

    private void disableTokenNotification() {
        if (mTokenNotificationOpened) {
            mTokenNotificationOpened = false;
            BluetoothManager.get().disableNotification(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_TOKEN, new BleResponse<Void>() {
                @Override
                public void onResponse(Void result) {

                }

                @Override
                public void onFailed(int code) {

                }
            });
        }
    }

    /**
     * Removes only the handler this connector added, then forgets it so a repeat call does
     * nothing.
     */
    private void removeAuthNotificationResponse() {
        if (mAuthNotificationResponse != null) {
            BluetoothManager.get().removeNotificationResponse(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_AUTH, mAuthNotificationResponse);
            mAuthNotificationResponse = null;
        }
    }

    private void removeTokenNotificationResponse() {
        if (mTokenNotificationResponse != null) {
            BluetoothManager.get().removeNotificationResponse(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_TOKEN, mTokenNotificationResponse);
            mTokenNotificationResponse = null;
        }
    }

    /**
     * A second call returns at once. Pending timeouts are removed so processMessage cannot report
     * a late failure, and the outcome of the disconnect is ignored.
     */
    public void cancel() {
        if (mCanceled) {
            return;
        }

        mCanceled = true;
        disableAllNotifications();
        mHandler.removeCallbacksAndMessages(null);
        BluetoothManager.get().disconnect(mMac, new BleResponse<Void>() {
            @Override
            public void onResponse(Void result) {

            }

            @Override
            public void onFailed(int code) {

            }
        });
    }

    public void connect(ConnectCallback callback) {
        // Stored before connecting because every subclass step reports through mCallback.
        mCallback = callback;

        BluetoothManager.get().connectMiBle(mMac, new BleResponse<BluetoothGatt>() {
            @Override
            public void onResponse(BluetoothGatt result) {
                // The listener, if any, receives the GATT before processStep1 starts; on failure
                // only onConnectFailure is called and no step runs.
                if (mListener != null) {
                    mListener.onBluetoothGattReady(result);
                }
                mCallback.onConnectSuccess();
                processStep1();
            }

            @Override
            public void onFailed(int code) {
                mCallback.onConnectFailure(code);
            }
        });
    }

    /**
     * Marks the notification open only once enabling succeeds; on failure the auth handler
     * registered earlier is removed. The caller's response may be null.
     */
    final void enableAuthNotification(final BleResponse<Void> response) {
        BluetoothManager.get().enableNotification(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_AUTH, new BleResponse<Void>() {
            @Override
            public void onResponse(Void result) {
                mAuthNotificationOpened = true;
                if (response != null) {
                    response.onResponse(result);
                }
            }

            @Override
            public void onFailed(int code) {
                removeAuthNotificationResponse();
                if (response != null) {
                    response.onFailed(code);
                }
            }
        });
    }

    /**
     * Token-characteristic twin of enableAuthNotification, with the same flag and cleanup rules.
     */
    final void enableTokenNotification(final BleResponse<Void> response) {
        BluetoothManager.get().enableNotification(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_TOKEN, new BleResponse<Void>() {
            @Override
            public void onResponse(Void result) {
                mTokenNotificationOpened = true;
                if (response != null) {
                    response.onResponse(result);
                }
            }

            @Override
            public void onFailed(int code) {
                removeTokenNotificationResponse();
                if (response != null) {
                    response.onFailed(code);
                }
            }
        });
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    final void read(UUID service, UUID character, BleResponse<byte[]> response) {
        BluetoothManager.get().read(mMac, service, character, response);
    }

    public void registerListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Installs the notification callback for the characteristic, then replaces any handler this
     * connector added earlier. If the callback cannot be installed, it returns false and keeps the
     * earlier handler; if only the add fails, the earlier handler is already gone and nothing is
     * stored.
     */
    final boolean registerAuthNotificationResponse(BleResponse<byte[]> response) {
        if (BluetoothManager.get().registerNotificationCallback(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_AUTH)) {
            removeAuthNotificationResponse();
            if (BluetoothManager.get().addNotificationResponse(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_AUTH, response)) {
                mAuthNotificationResponse = response;
                return true;
            }
        }
        return false;
    }

    final boolean registerTokenNotificationResponse(BleResponse<byte[]> response) {
        if (BluetoothManager.get().registerNotificationCallback(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_TOKEN)) {
            removeTokenNotificationResponse();
            if (BluetoothManager.get().addNotificationResponse(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_TOKEN, response)) {
                mTokenNotificationResponse = response;
                return true;
            }
        }
        return false;
    }

    /**
     * Notifications are disabled right after the read is issued, without waiting for it. A
     * successful read reports onVerifySuccess and gives the listener the current mToken; a failed
     * read reports -7.
     */
    final void verifySuccess() {
        read(BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_FIRMWARE_VERSION, new BleResponse<byte[]>() {
            @Override
            public void onResponse(byte[] deviceInfo) {
                byte[] encryptVersion = BLECipher.encrypt(mToken, deviceInfo);
                byte[] cutVersion = ByteUtil.cutAfterBytes(encryptVersion, (byte) 0);
                String version = new String(cutVersion);
                mCallback.onVerifySuccess();
                if (mListener != null) {
                    mListener.onTokenReady(mToken);
                }
            }

            @Override
            public void onFailed(int code) {
                mCallback.onVerifyFailure(-7);
            }
        });
        disableAllNotifications();
    }

    final void write(UUID service, UUID character, byte[] bytes, final BleResponse<Void> response) {
        BluetoothManager.get().write(mMac, service, character, bytes, response);
    }
}
