/*
 * Holds one plugin device's id, type, module, channel and imei, and lets them travel between
 * Android components as a Parcelable. The fields go out as a string, two ints, a long and a
 * string, and the Parcel constructor reads them back in that same order, so the two must change
 * together.
 */
package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SimPluginDetail implements Parcelable {

    private String pluginDeviceId;

    private int pluginDeviceType;

    private int pluginDeviceModule;

    private long pluginDeviceChannel;

    private String imei;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public long getPluginDeviceChannel() {
        return this.pluginDeviceChannel;
    }

    public void setPluginDeviceChannel(long pluginDeviceChannel) {
        this.pluginDeviceChannel = pluginDeviceChannel;
    }

    public String getPluginDeviceId() {
        return this.pluginDeviceId;
    }

    public void setPluginDeviceId(String pluginDeviceId) {
        this.pluginDeviceId = pluginDeviceId;
    }

    public int getPluginDeviceModule() {
        return this.pluginDeviceModule;
    }

    public void setPluginDeviceModule(int pluginDeviceModule) {
        this.pluginDeviceModule = pluginDeviceModule;
    }

    public int getPluginDeviceType() {
        return this.pluginDeviceType;
    }

    public void setPluginDeviceType(int pluginDeviceType) {
        this.pluginDeviceType = pluginDeviceType;
    }

    public SimPluginDetail() {

    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are flattened into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(pluginDeviceId);
        parcel.writeInt(pluginDeviceType);
        parcel.writeInt(pluginDeviceModule);
        parcel.writeLong(pluginDeviceChannel);
        parcel.writeString(imei);
    }

    /**
     * Android finds this static field by name to rebuild instances; createFromParcel delegates to
     * the protected Parcel constructor, and newArray only allocates an empty array.
     */
    public static final Creator<SimPluginDetail> CREATOR = new Creator<SimPluginDetail>() {

        @Override
        public SimPluginDetail createFromParcel(Parcel in) {
            return new SimPluginDetail(in);
        }

        @Override
        public SimPluginDetail[] newArray(int size) {
            return new SimPluginDetail[size];
        }
    };

    /**
     * Reads carry no field tags, so a parcel not produced by writeToParcel, or read from the wrong
     * position, misaligns every later field.
     */
    protected SimPluginDetail(Parcel in) {
        pluginDeviceId = in.readString();
        pluginDeviceType = in.readInt();
        pluginDeviceModule = in.readInt();
        pluginDeviceChannel = in.readLong();
        imei = in.readString();
    }
}
