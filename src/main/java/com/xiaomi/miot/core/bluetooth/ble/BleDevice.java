package com.xiaomi.miot.core.bluetooth.ble;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.miot.ble.beacon.AdvPacket;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * A device found by a search. Two devices are equal when their addresses are.
 */
public class BleDevice implements Parcelable {
    public ScanResult scanResult;
    public int deviceType;
    public int deviceModel;
    public int deviceChannel;
    public String deviceName;
    /**
     * Set only by the beacon recognizer.
     */
    public AdvPacket packet;

    public BleDevice() {
    }

    protected BleDevice(Parcel in) {
        scanResult = in.readParcelable(ScanResult.class.getClassLoader());
        deviceType = in.readInt();
        deviceModel = in.readInt();
        deviceChannel = in.readInt();
        deviceName = in.readString();
        packet = in.readParcelable(AdvPacket.class.getClassLoader());
    }

    public String getAddress() {
        return scanResult != null ? scanResult.getDevice().getAddress() : null;
    }

    public String getName() {
        return deviceName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BleDevice)) {
            return false;
        }
        String address = getAddress();
        return address != null ? address.equals(((BleDevice) o).getAddress()) : ((BleDevice) o).getAddress() == null;
    }

    @Override
    public int hashCode() {
        String address = getAddress();
        return address != null ? address.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(scanResult, flags);
        dest.writeInt(deviceType);
        dest.writeInt(deviceModel);
        dest.writeInt(deviceChannel);
        dest.writeString(deviceName);
        dest.writeParcelable(packet, flags);
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel source) {
            return new BleDevice(source);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
