/*
 * Place search result that can be passed in an Android Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order (name, address, latitude, longitude, time), and
 * CREATOR rebuilds each instance through that constructor.
 */
package com.mibetro.midrive.base.map.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiEntity implements Parcelable {
    private Long id;
    private String name;
    private String address;
    private Double latitude;
    private Double longitude;
    private Long time;

    public PoiEntity() {
    }

    /**
     * Unboxes latitude, longitude and time, so each must be non-null or writing throws
     * NullPointerException. id is not written, so an entity read back has a null id.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.name);
        out.writeString(this.address);
        out.writeDouble(this.latitude.doubleValue());
        out.writeDouble(this.longitude.doubleValue());
        out.writeLong(this.time.longValue());
    }

    public static final Creator<PoiEntity> CREATOR = new Creator<PoiEntity>() {
        @Override
        public PoiEntity createFromParcel(Parcel parcel) {
            return new PoiEntity(parcel);
        }

        @Override
        public PoiEntity[] newArray(int i) {
            return new PoiEntity[i];
        }
    };

    /**
     * Reads fields in exactly the write order; the primitive reads autobox into the Double and
     * Long fields.
     */
    public PoiEntity(Parcel in) {
        this.name = in.readString();
        this.address = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.time = in.readLong();
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Long getTime() {
        return this.time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Prints every field including id, each followed by a comma, for example
        // "CarModel::{id=null,name=A,...,time=5,}".
        return "CarModel::{" + ("id=" + this.id + ",") + ("name=" + this.name + ",") + ("address=" + this.address + ",") + ("latitude=" + this.latitude + ",") + ("longitude=" + this.longitude + ",") + ("time=" + this.time + ",") + "}";
    }

    /**
     * Returning 0 declares that the parcel holds no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
