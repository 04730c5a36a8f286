package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A geofence of a device (/fenceApi/*): centre, radius in metres and whether it is on.
 */
public class DeviceFence implements Parcelable {

    private String deviceId;
    private String poi;
    private String address;
    private double coordinatesLat;
    private double coordinatesLng;
    private int radius;
    private boolean status;

    public DeviceFence() {
    }

    protected DeviceFence(Parcel in) {
        deviceId = in.readString();
        poi = in.readString();
        address = in.readString();
        coordinatesLat = in.readDouble();
        coordinatesLng = in.readDouble();
        radius = in.readInt();
        status = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(poi);
        dest.writeString(address);
        dest.writeDouble(coordinatesLat);
        dest.writeDouble(coordinatesLng);
        dest.writeInt(radius);
        dest.writeByte((byte) (status ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceFence> CREATOR = new Creator<DeviceFence>() {
        @Override
        public DeviceFence createFromParcel(Parcel in) {
            return new DeviceFence(in);
        }

        @Override
        public DeviceFence[] newArray(int size) {
            return new DeviceFence[size];
        }
    };

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getCoordinatesLat() {
        return coordinatesLat;
    }

    public void setCoordinatesLat(double coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public double getCoordinatesLng() {
        return coordinatesLng;
    }

    public void setCoordinatesLng(double coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
