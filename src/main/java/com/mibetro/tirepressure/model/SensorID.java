/*
 * Holds a sensor id as raw bytes plus a position byte, and renders the id as hex through
 * ByteUtils.
 */
package com.mibetro.tirepressure.model;

import com.inuker.bluetooth.library.utils.ByteUtils;

public class SensorID {
    private byte[] ID;
    private byte Position;

    public byte[] getID() {
        return ID;
    }

    public String getIDHexString() {
        return ByteUtils.byteToHexString(ID);
    }

    public byte getPosition() {
        return Position;
    }

    /**
     * Stores the caller's array itself, so later changes to it change this id.
     */
    public void setID(byte[] ID) {
        this.ID = ID;
    }

    public void setPosition(byte position) {
        Position = position;
    }
}
