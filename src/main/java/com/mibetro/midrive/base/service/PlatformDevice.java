/*
 * Parcelable record of one platform device: its id, plugin key, name, linked account car, bind
 * time, and bind ability and type. The accessors are plain. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, because a Parcel carries no field names.
 * The nullable numeric fields are encoded with a negative sentinel. CREATOR lets the Android
 * framework rebuild instances from a Parcel.
 */
package com.mibetro.midrive.base.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 平台设备实体类
 */
public class PlatformDevice implements Parcelable {
    private String deviceId;

    private String plugin;

    private String name;

    private Long accountCarId;

    private Long bindTime;

    private Integer bindAblity;

    private String bindAblityName;

    private Integer bindType;

    public PlatformDevice() {
    }

    public Long getAccountCarId() {
        return accountCarId;
    }

    public Integer getBindAblity() {
        return bindAblity;
    }

    public String getBindAblityName() {
        return bindAblityName;
    }

    public Long getBindTime() {
        return bindTime;
    }

    public Integer getBindType() {
        return bindType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getPlugin() {
        return plugin;
    }

    public void setAccountCarId(Long accountCarId) {
        this.accountCarId = accountCarId;
    }

    public void setBindAblity(Integer bindAblity) {
        this.bindAblity = bindAblity;
    }

    public void setBindAblityName(String bindAblityName) {
        this.bindAblityName = bindAblityName;
    }

    public void setBindTime(Long bindTime) {
        this.bindTime = bindTime;
    }

    public void setBindType(Integer bindType) {
        this.bindType = bindType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    /**
     * Lists all eight fields, printing null ones as "null".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PlatformDevice::{");
        sb.append("deviceId=" + deviceId + ",");
        sb.append("plugin=" + plugin + ",");
        sb.append("name=" + name + ",");
        sb.append("accountCarId=" + accountCarId + ",");
        sb.append("bindTime=" + bindTime + ",");
        sb.append("bindAblity=" + bindAblity + ",");
        sb.append("bindAblityName=" + bindAblityName + ",");
        sb.append("bindType=" + bindType);
        sb.append("}");
        return sb.toString();
    }

    public static final Creator<PlatformDevice> CREATOR = new Creator<PlatformDevice>(){

        @Override
        public PlatformDevice createFromParcel(Parcel in) {
            return new PlatformDevice(in);
        }

        @Override
        public PlatformDevice[] newArray(int size) {
            return new PlatformDevice[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    // Null values are written as -1 and read back as null.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order is deviceId, plugin, name, accountCarId, bindTime, bindAblity,
        // bindAblityName, bindType; the constructor reads in exactly this order, so changing
        // either side misaligns every later field.
        dest.writeString(deviceId);
        dest.writeString(plugin);
        dest.writeString(name);
        long carId = accountCarId == null ? -1 : accountCarId;
        dest.writeLong(carId);
        long bId = bindTime == null ? -1: bindTime;
        dest.writeLong(bId);
        int abId = bindAblity == null ? -1 : bindAblity;
        dest.writeInt(abId);
        dest.writeString(bindAblityName);
        int bt = bindType == null ? -1 : bindType;
        dest.writeInt(bt);
    }

    /**
     * Rebuilds from a Parcel written by writeToParcel; strings come back as written, nulls
     * included.
     */
    public PlatformDevice(Parcel in) {
        this.deviceId = in.readString();
        this.plugin = in.readString();
        this.name = in.readString();
        long carId = in.readLong();
        // Any negative value becomes null, not just -1. So accountCarId null goes out as -1 and
        // comes back null, 0 comes back 0, and a stored -5 would also come back null.
        this.accountCarId = carId < 0 ? null : carId;
        long bId = in.readLong();
        this.bindTime = bId < 0 ? null : bId;
        int abid = in.readInt();
        this.bindAblity = abid < 0 ? null : abid;
        this.bindAblityName = in.readString();
        int bt = in.readInt();
        this.bindType = bt < 0 ? null : bt;
    }

}
