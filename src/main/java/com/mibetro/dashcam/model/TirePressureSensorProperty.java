/*
 * Pairs a string code with an int position and parcels them as a string, then an int. The Parcel
 * constructor and readFromParcel read in that same order, and readFromParcel refills an existing
 * instance instead of creating one.
 */
package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TirePressureSensorProperty implements Parcelable {

    private String code;

    private int position;

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public TirePressureSensorProperty() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(code);
        parcel.writeInt(position);
    }

    /**
     * Android reads this static field to rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Creator<TirePressureSensorProperty> CREATOR = new Creator<TirePressureSensorProperty>() {

        @Override
        public TirePressureSensorProperty createFromParcel(Parcel in) {
            return new TirePressureSensorProperty(in);
        }

        @Override
        public TirePressureSensorProperty[] newArray(int size) {
            return new TirePressureSensorProperty[size];
        }
    };

    protected TirePressureSensorProperty(Parcel in) {
        code = in.readString();
        position = in.readInt();
    }

    public TirePressureSensorProperty(String code, int position) {
        this.code = code;
        this.position = position;
    }

    /**
     * Expects a parcel positioned at data written by writeToParcel, and overwrites both fields.
     */
    public void readFromParcel(Parcel in) {
        code = in.readString();
        position = in.readInt();
    }
}
