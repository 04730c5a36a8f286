/*
 * Carries a device id and nullable type, channel and module values across processes as a
 * Parcelable. The boxed fields may be null, so each is written as a presence byte, 0 for null and
 * 1 otherwise, followed by the value only when present. The Parcel constructor reads that byte
 * before deciding whether to read a value.
 */
package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackDeviceInfo implements Parcelable {

    private String deviceId;

    private Integer type;

    private Long channel;

    private Integer module;

    public Long getChannel() {
        return channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Integer getModule() {
        return module;
    }

    public Integer getType() {
        return type;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setModule(Integer module) {
        this.module = module;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public TrackDeviceInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(deviceId);
        // For example, type 3, channel null and module 2 write the bytes and values 1, 3, 0, 1, 2
        // after the id string, with no long for channel.
        if (type == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(type);
        }
        if (channel == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(channel);
        }
        if (module == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(module);
        }
    }

    public static final Creator<TrackDeviceInfo> CREATOR = new Creator<TrackDeviceInfo>() {

        @Override
        public TrackDeviceInfo createFromParcel(Parcel in) {
            return new TrackDeviceInfo(in);
        }

        @Override
        public TrackDeviceInfo[] newArray(int size) {
            return new TrackDeviceInfo[size];
        }
    };

    protected TrackDeviceInfo(Parcel in) {
        deviceId = in.readString();
        // Each presence byte must be consumed even for a null field, or the following field would
        // be read from the wrong offset.
        if (in.readByte() == 0) {
            type = null;
        } else {
            type = in.readInt();
        }
        if (in.readByte() == 0) {
            channel = null;
        } else {
            channel = in.readLong();
        }
        if (in.readByte() == 0) {
            module = null;
        } else {
            module = in.readInt();
        }
    }
}
