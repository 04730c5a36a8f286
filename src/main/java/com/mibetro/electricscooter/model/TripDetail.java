/*
 * Holds one trip's addresses, points of interest, start and end times, distance, top speed and a
 * storage setting, and can be passed between Android components as a Parcelable. writeToParcel and
 * the protected Parcel constructor move the fields in one fixed order, and CREATOR calls that
 * constructor to rebuild an object. A field that is added or moved must go in at the same position
 * in both methods, or every later value is read into the wrong field.
 */
package com.mibetro.electricscooter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TripDetail implements Parcelable {

    /**
     * Android finds this static field by name to recreate TripDetail objects and arrays from a
     * Parcel, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<TripDetail> CREATOR = new Parcelable.Creator<TripDetail>() {
        @Override
        public TripDetail createFromParcel(Parcel source) {
            return new TripDetail(source);
        }

        @Override
        public TripDetail[] newArray(int size) {
            return new TripDetail[size];
        }
    };

    private String id;
    private String startAddress;
    private String startPoi;
    private String endAddress;
    private String endPoi;
    /**
     * Primitive longs read as 0 when never set, unlike the boxed and reference fields, which stay
     * null.
     */
    private long startTs;
    private long endTs;
    private Integer distance;
    private String maxSpeed;
    private String storageConfigType;

    public TripDetail() {
    }

    /**
     * Reads in the same order writeToParcel writes: five strings, two longs, one int, then two
     * strings.
     */
    protected TripDetail(Parcel in) {
        this.id = in.readString();
        this.startAddress = in.readString();
        this.startPoi = in.readString();
        this.endAddress = in.readString();
        this.endPoi = in.readString();
        this.startTs = in.readLong();
        this.endTs = in.readLong();
        this.distance = in.readInt();
        this.maxSpeed = in.readString();
        this.storageConfigType = in.readString();
    }

    public Integer getDistance() {
        return distance;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getEndPoi() {
        return endPoi;
    }

    public long getEndTs() {
        return endTs;
    }

    public String getId() {
        return id;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getStartPoi() {
        return startPoi;
    }

    public long getStartTs() {
        return startTs;
    }

    public String getStorageConfigType() {
        return storageConfigType;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setEndPoi(String endPoi) {
        this.endPoi = endPoi;
    }

    public void setEndTs(long endTs) {
        this.endTs = endTs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setStartPoi(String startPoi) {
        this.startPoi = startPoi;
    }

    public void setStartTs(long startTs) {
        this.startTs = startTs;
    }

    public void setStorageConfigType(String storageConfigType) {
        this.storageConfigType = storageConfigType;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.startAddress);
        dest.writeString(this.startPoi);
        dest.writeString(this.endAddress);
        dest.writeString(this.endPoi);
        dest.writeLong(this.startTs);
        dest.writeLong(this.endTs);
        dest.writeInt(this.distance);
        dest.writeString(this.maxSpeed);
        dest.writeString(this.storageConfigType);
    }
}
