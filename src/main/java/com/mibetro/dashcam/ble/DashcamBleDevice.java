/*
 * Channel device bound to the dashcam GATT layout: it takes its service, encrypted and reverse
 * characteristic UUIDs from BleConstants and reports MTU support to the base class.
 */
package com.mibetro.dashcam.ble;

import com.mibetro.ble.core.BleChannelDevice;

import java.util.UUID;

public class DashcamBleDevice extends BleChannelDevice {

    public DashcamBleDevice(String address) {
        super(address);
    }

    public DashcamBleDevice(String address, String name) {
        super(address, name);
    }

    @Override
    protected boolean supportsMtu() {
        return true;
    }

    @Override
    protected UUID reverseNotifyUuid() {
        return BleConstants.REVERSE_NOTIFY_UUID;
    }

    @Override
    protected UUID reverseCharUuid() {
        return BleConstants.REVERSE_CHAR_UUID;
    }

    @Override
    protected UUID serviceUuid() {
        return BleConstants.SERVICE_UUID;
    }

    @Override
    protected UUID encryptedCharUuid() {
        return BleConstants.ENCRYPTED_CHAR_UUID;
    }

    @Override
    protected UUID encryptedNotifyUuid() {
        return BleConstants.ENCRYPTED_NOTIFY_UUID;
    }

    /**
     * The first, second and half-duplex slots all return null; the only UUIDs this device supplies
     * are the service plus the encrypted and reverse pairs.
     */
    @Override protected UUID firstCharUuid() {
        return null;
    }

    @Override protected UUID secondCharUuid() {
        return null;
    }

    @Override protected UUID firstNotifyUuid() {
        return null;
    }

    @Override protected UUID secondNotifyUuid() {
        return null;
    }

    @Override protected UUID halfDuplexUuid() {
        return null;
    }

}
