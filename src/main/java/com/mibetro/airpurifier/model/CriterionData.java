/*
 * Holds a byte Orientation and an int Value; both are primitives, so they read as 0 rather than
 * null until set.
 */
package com.mibetro.airpurifier.model;

public class CriterionData {
    private byte Orientation;
    private int Value;

    public byte getOrientation() {
        return Orientation;
    }

    public int getValue() {
        return Value;
    }

    public void setOrientation(byte orientation) {
        Orientation = orientation;
    }

    public void setValue(int value) {
        Value = value;
    }
}
