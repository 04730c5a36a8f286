/*
 * Holds a sensor's raw ID bytes and a one-byte Position, and renders the ID as hex text through
 * ByteUtils.
 */
package com.mibetro.airpurifier.model;

import com.inuker.bluetooth.library.utils.ByteUtils;

public class SensorID {
    /**
     * setID stores the caller's array itself, so later changes to that array show through getID.
     */
    private byte[] ID;
    private byte Position;

    public byte[] getID() {
        return ID;
    }

    public byte getPosition() {
        return Position;
    }

    public String getIDHexString() {
        return ByteUtils.byteToHexString(ID);
    }

    public void setID(byte[] ID) {
        this.ID = ID;
    }

    public void setPosition(byte Position) {
        this.Position = Position;
    }
}
