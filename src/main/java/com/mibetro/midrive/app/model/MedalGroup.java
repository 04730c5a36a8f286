/*
 * A group of medals with an int type and a typeName, made Parcelable. The medal list goes out as a
 * typed list and comes back through Medal.CREATOR, so each element follows Medal's own parcel
 * layout.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MedalGroup implements Parcelable {
    private int type;
    private String typeName;
    private List<Medal> medals;

    public MedalGroup() {
    }

    public List<Medal> getMedals() {
        return this.medals;
    }

    public int getType() {
        return this.type;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public void setMedals(List<Medal> medals) {
        this.medals = medals;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.typeName);
        // A null list is written as length -1, and createTypedArrayList then returns null. A null
        // medals list therefore comes back null rather than empty.
        dest.writeTypedList(this.medals);
    }

    protected MedalGroup(Parcel in) {
        this.type = in.readInt();
        this.typeName = in.readString();
        this.medals = in.createTypedArrayList(Medal.CREATOR);
    }

    public static final Creator<MedalGroup> CREATOR = new Creator<MedalGroup>() {
        @Override
        public MedalGroup createFromParcel(Parcel source) {
            return new MedalGroup(source);
        }

        @Override
        public MedalGroup[] newArray(int size) {
            return new MedalGroup[size];
        }
    };
}
