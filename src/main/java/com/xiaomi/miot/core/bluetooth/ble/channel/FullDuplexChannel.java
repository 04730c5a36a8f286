package com.xiaomi.miot.core.bluetooth.ble.channel;

import com.xiaomi.miot.ble.channel.Channel;
import com.xiaomi.miot.ble.channel.ChannelCallback;
import com.xiaomi.miot.ble.channel.Code;
import com.xiaomi.miot.ble.channel.IChannelReceiver;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.util.UUID;

/**
 * A channel that writes its frames to one characteristic and reads the peer's frames from the
 * notifications of another, on the device with the given MAC.
 */
public class FullDuplexChannel extends Channel {
    private final String mMac;
    private final boolean mUseCrc32;
    private final UUID mService;
    private final UUID mNotifyUuid;
    private final UUID mWriteUuid;
    private final IChannelReceiver mReceiver;
    private boolean mUseAesEncrypt;
    private boolean mForceEncrypt = true;
    private String mAesKey;

    private final BleResponse<byte[]> mNotificationResponse = new BleResponse<byte[]>() {
        @Override
        public void onResponse(byte[] bytes) {
            onRead(bytes);
        }

        @Override
        public void onFailed(int errorCode) {
        }
    };

    public FullDuplexChannel(String mac, boolean useCrc32, UUID service, UUID notifyUuid,
                             UUID writeUuid, IChannelReceiver receiver) {
        mMac = mac;
        mUseCrc32 = useCrc32;
        mService = service;
        mNotifyUuid = notifyUuid;
        mWriteUuid = writeUuid;
        mReceiver = receiver;
    }

    @Override
    public String getAesKey() {
        return mAesKey;
    }

    /**
     * Encrypts only while AES is on and the current request does not opt out.
     */
    @Override
    public boolean useAesEncrypt() {
        return mUseAesEncrypt && mForceEncrypt;
    }

    @Override
    public boolean useCrc32Verify() {
        return mUseCrc32;
    }

    public void setUseAesEncrypt(boolean useAesEncrypt, String key) {
        mUseAesEncrypt = useAesEncrypt;
        mAesKey = key;
    }

    public void setForceEncrypt(boolean forceEncrypt) {
        mForceEncrypt = forceEncrypt;
    }

    public void registerNotificationResponse() {
        BluetoothManager.get().registerNotificationCallback(mMac, mService, mNotifyUuid);
        BluetoothManager.get().addNotificationResponse(mMac, mService, mNotifyUuid, mNotificationResponse);
    }

    public void unregisterNotificationResponse() {
        BluetoothManager.get().removeNotificationResponse(mMac, mService, mNotifyUuid, mNotificationResponse);
    }

    /**
     * A write without response is reported by the channel itself, so its result is not passed on.
     */
    @Override
    public void write(byte[] bytes, final ChannelCallback callback, final boolean writeNoResponse) {
        BluetoothManager.get().write(mMac, mService, mWriteUuid, bytes, new BleResponse<Void>() {
            @Override
            public void onResponse(Void result) {
                if (!writeNoResponse) {
                    callback.onCallback(Code.SUCCESS);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (!writeNoResponse) {
                    callback.onCallback(Code.FAIL);
                }
            }
        });
    }

    @Override
    public void onReceive(byte[] bytes, int packageType) {
        if (mReceiver != null) {
            mReceiver.onReceive(bytes, packageType);
        }
    }
}
