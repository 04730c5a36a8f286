/*
 * Holds a tutkUID and tutkToken string pair and parcels them as two strings, with the UID first.
 * Both fields start null and stay null unless set or read from a parcel.
 */
package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TutkToken implements Parcelable {

    private String tutkUID;

    private String tutkToken;

    public String getTutkToken() {
        return this.tutkToken;
    }

    public void setTutkToken(String tutkToken) {
        this.tutkToken = tutkToken;
    }

    public String getTutkUID() {
        return this.tutkUID;
    }

    public void setTutkUID(String tutkUID) {
        this.tutkUID = tutkUID;
    }

    public TutkToken() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(tutkUID);
        parcel.writeString(tutkToken);
    }

    /**
     * Android reads this static field to rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Creator<TutkToken> CREATOR = new Creator<TutkToken>() {

        @Override
        public TutkToken createFromParcel(Parcel in) {
            return new TutkToken(in);
        }

        @Override
        public TutkToken[] newArray(int size) {
            return new TutkToken[size];
        }
    };

    /**
     * Reads the UID, then the token, matching writeToParcel; swapping either side would silently
     * exchange the two values.
     */
    protected TutkToken(Parcel in) {
        tutkUID = in.readString();
        tutkToken = in.readString();
    }

}
