/*
 * Gives BleChannelDevice the GATT layout of the older scooter link. It uses the secondary service,
 * with SECONDARY_CHAR_UUID_C as the first characteristic and SECONDARY_CHAR_UUID_B as the first
 * notify. Every reverse, half-duplex, second and encrypted slot returns null, so only this first
 * pair is defined, and MTU support is reported as true.
 */
package com.mibetro.electricscooter.ui.helper;

import java.util.UUID;

import com.mibetro.ble.core.BleChannelDevice;
import com.mibetro.electricscooter.common.ScooterConstants;

public class LegacyScooterBleConnection extends BleChannelDevice {
    public LegacyScooterBleConnection(String address) {
        // Address-only form; the device name is passed on as null.
        this(null, address);
    }

    public LegacyScooterBleConnection(String deviceName, String id) {
        super(deviceName, id);
    }

    @Override
    public UUID serviceUuid() {
        return ScooterConstants.SECONDARY_SERVICE_UUID;
    }

    @Override
    protected UUID firstCharUuid() {
        return ScooterConstants.SECONDARY_CHAR_UUID_C;
    }

    @Override
    public UUID firstNotifyUuid() {
        return ScooterConstants.SECONDARY_CHAR_UUID_B;
    }

    /**
     * The null slots below tell the base class that this link has no such characteristic.
     */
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

    @Override
    protected UUID secondCharUuid() {
        return null;
    }

    @Override
    protected UUID secondNotifyUuid() {
        return null;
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
