/*
 * Pairs an orientation byte with an int value; with only the default constructor, both start at
 * zero.
 */
package com.mibetro.tirepressure.model;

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
