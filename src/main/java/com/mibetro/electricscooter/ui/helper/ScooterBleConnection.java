/*
 * Gives BleChannelDevice the GATT layout of the primary scooter link. It uses the primary service,
 * with PRIMARY_CHAR_UUID_C as the first characteristic and PRIMARY_CHAR_UUID_B as the first
 * notify, plus a second pair made of D and A. The reverse, half-duplex and encrypted slots return
 * null, and MTU support is reported as true.
 */
package com.mibetro.electricscooter.ui.helper;

import java.util.UUID;

import com.mibetro.ble.core.BleChannelDevice;
import com.mibetro.electricscooter.common.ScooterConstants;

public class ScooterBleConnection extends BleChannelDevice {
    /**
     * Address-only form; the device name is passed on as null.
     */
    public ScooterBleConnection(String address) {
        this(null, address);
    }

    public ScooterBleConnection(String deviceName, String id) {
        super(deviceName, id);
    }

    @Override
    public UUID serviceUuid() {
        return ScooterConstants.PRIMARY_SERVICE_UUID;
    }

    @Override
    protected UUID firstCharUuid() {
        return ScooterConstants.PRIMARY_CHAR_UUID_C;
    }

    @Override
    public UUID firstNotifyUuid() {
        return ScooterConstants.PRIMARY_CHAR_UUID_B;
    }

    @Override
    protected UUID reverseNotifyUuid() {
        return null;
    }

    @Override
    protected UUID reverseCharUuid() {
        return null;
    }

    @Override
    protected UUID halfDuplexUuid() {
        return null;
    }

    /**
     * Unlike LegacyScooterBleConnection, this link supplies a second characteristic and notify
     * pair.
     */
    @Override
    protected UUID secondCharUuid() {
        return ScooterConstants.PRIMARY_CHAR_UUID_D;
    }

    @Override
    protected UUID secondNotifyUuid() {
        return ScooterConstants.PRIMARY_CHAR_UUID_A;
    }

    @Override
    protected UUID encryptedCharUuid() {
        return null;
    }

    @Override
    protected UUID encryptedNotifyUuid() {
        return null;
    }

    @Override
    protected boolean supportsMtu() {
        return true;
    }
}
