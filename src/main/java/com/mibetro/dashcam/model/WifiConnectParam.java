/*
 * Bundles a type, a mac string, a device id, an optional Bundle and an autoConnect flag for
 * passing between components as a Parcelable. autoConnect defaults to true through the field
 * initializer and the four-argument constructor. Only the five-argument constructor or the setter
 * can turn it off.
 */
package com.mibetro.dashcam.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class WifiConnectParam implements Parcelable {

    private int type;

    private String mac;

    private String deviceId;

    private Bundle data;

    private boolean autoConnect = true;

    public Bundle getData() {
        return data;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMac() {
        return mac;
    }

    public int getType() {
        return type;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setType(int type) {
        this.type = type;
    }

    public WifiConnectParam() {

    }

    public WifiConnectParam(int type, @NonNull String mac, @NonNull String deviceId, Bundle data) {
        this.type = type;
        this.mac = mac;
        this.deviceId = deviceId;
        this.data = data;
        this.autoConnect = true;
    }

    public WifiConnectParam(int type, @NonNull String mac, @NonNull String deviceId, Bundle data, boolean autoConnect) {
        this.type = type;
        this.mac = mac;
        this.deviceId = deviceId;
        this.data = data;
        this.autoConnect = autoConnect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(type);
        parcel.writeString(mac);
        parcel.writeString(deviceId);
        // writeBundle accepts a null data Bundle, and readBundle returns null for it.
        parcel.writeBundle(data);
        // The boolean travels as the int 1 or 0, and reading treats any non-zero int as true.
        parcel.writeInt(autoConnect ? 1 : 0);
    }

    public static final Creator<WifiConnectParam> CREATOR = new Creator<WifiConnectParam>() {

        @Override
        public WifiConnectParam createFromParcel(Parcel in) {
            return new WifiConnectParam(in);
        }

        @Override
        public WifiConnectParam[] newArray(int size) {
            return new WifiConnectParam[size];
        }
    };

    /**
     * Must read in exactly the write order: int, string, string, Bundle, int.
     */
    protected WifiConnectParam(Parcel in) {
        type = in.readInt();
        mac = in.readString();
        deviceId = in.readString();
        data = in.readBundle();
        autoConnect = in.readInt() != 0;
    }
}
