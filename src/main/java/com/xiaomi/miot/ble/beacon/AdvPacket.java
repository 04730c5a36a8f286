/*
 * Decodes one advertising item of type 0xff into a packet that holds a channel id, frame control
 * flags, optional capability flags and an optional MAC, and lets the result be passed as a
 * Parcelable. The public parse checks the item type and a two-byte id, then the private parse
 * walks a BeaconParser through the fields in wire order. The frame control flags withCapability
 * and withMac decide which optional parts are read. The same two flags also decide which parts
 * writeToParcel writes and the Parcel constructor reads, so both must test them in the same order.
 */
package com.xiaomi.miot.ble.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.ble.BluetoothConstants;

public class AdvPacket implements Parcelable {
    private static final String TAG = "AdvPacket";

    /**
     * 设备接入渠道类型
     */
    public int deviceChannel;
    /**
     * Every successful parse sets frameControl. capability and mac stay null unless the
     * withCapability and withMac flags are set.
     */
    public FrameControl frameControl;
    public Capability capability;
    public String mac;

    protected AdvPacket() {
    }

    /**
     * Capability flags, present only when FrameControl.withCapability is set. parse fills them
     * from bits 0 to 3 of the capability byte, in field order.
     */
    public static class Capability implements Parcelable {
        /** 是否可连接 */
        public boolean connectable;
        /** 是否可作为中心设备 */
        public boolean centralable;
        /** 是否可加密 */
        public boolean encryptable;
        /** 是否可绑定 */
        public boolean bindable;

        @Override
        public int describeContents() {
            return 0;
        }

        @NonNull
        @Override
        public String toString() {
            return "connectable=" + connectable + ", centralable=" + centralable + ", encryptable=" +
                    encryptable + ", bindable=" + bindable;
        }

        /**
         * Each flag is written as 1 or 0.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(connectable ? 1 : 0);
            dest.writeInt(centralable ? 1 : 0);
            dest.writeInt(encryptable ? 1 : 0);
            dest.writeInt(bindable ? 1 : 0);
        }

        Capability() {
        }

        /**
         * A flag reads true for any nonzero value.
         */
        protected Capability(Parcel in) {
            connectable = in.readByte() != 0;
            centralable = in.readByte() != 0;
            encryptable = in.readByte() != 0;
            bindable = in.readByte() != 0;
        }

        public static final Creator<Capability> CREATOR = new Creator<Capability>() {
            @Override
            public Capability createFromParcel(Parcel source) {
                return new Capability(source);
            }

            @Override
            public Capability[] newArray(int size) {
                return new Capability[size];
            }
        };
    }

    /**
     * Holds the decoded frame control byte and version byte. authMode takes two bits, so it ranges
     * from 0 to 3, though only NOT_AUTH_MODE and STANDARD_AUTH_MODE are named.
     */
    public static class FrameControl implements Parcelable {
        /** 是否已连接 */
        public boolean connected;
        /** 是否被米家App注册 0：未注册 1：已注册 */
        public boolean registered;
        public int authMode;
        /** 是否启用加密 1：启用 0：不启动*/
        public boolean encrypted;
        /** 广播包中是否携带 MAC信息 1：携带 0：未携带 */
        public boolean withMac;
        /** 广播包中是否附带设备能力信息 1:携带 0:未携带 */
        public boolean withCapability;
        /** 协议版本号 */
        public int version;

        /** ====== auth mode ====== **/
        public static final int NOT_AUTH_MODE = 0;
        public static final int STANDARD_AUTH_MODE = 1;

        @Override
        public int describeContents() {
            return 0;
        }

        @NonNull
        @Override
        public String toString() {
            return "connected=" + connected +
                    ", registered=" + registered +
                    ", authMode=" + authMode +
                    ", encrypted=" + encrypted +
                    ", withMac=" + withMac +
                    ", withCapability=" + withCapability +
                    ", version=" + version;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(connected ? 1 : 0);
            dest.writeInt(registered ? 1 : 0);
            dest.writeInt(authMode);
            dest.writeInt(encrypted ? 1 : 0);
            dest.writeInt(withMac ? 1 : 0);
            dest.writeInt(withCapability ? 1 : 0);
            dest.writeInt(version);
        }

        FrameControl() {
        }

        /**
         * Reads fields in the same sequence that writeToParcel writes them. Changing one sequence
         * without the other shifts every later field.
         */
        protected FrameControl(Parcel in) {
            connected = in.readByte() != 0;
            registered = in.readByte() != 0;
            authMode = in.readInt();
            encrypted = in.readByte() != 0;
            withMac = in.readByte() != 0;
            withCapability = in.readByte() != 0;
            version = in.readInt();
        }

        public static final Creator<FrameControl> CREATOR = new Creator<FrameControl>() {
            @Override
            public FrameControl createFromParcel(Parcel source) {
                return new FrameControl(source);
            }

            @Override
            public FrameControl[] newArray(int size) {
                return new FrameControl[size];
            }
        };
    }

    /**
     * Returns null unless the item has type 0xff and its first two bytes, read little-endian,
     * equal MAI_UUID. For example, data starting 09 09 reads as 0x0909, which is 2313. Exceptions
     * thrown while the private parse reads the body are logged, and the result is also null.
     */
    public static AdvPacket parse(BeaconItem item) {
        if (item.type != 0xff) {
            return null;
        }

        BeaconParser reader = new BeaconParser(item);
        int uuid = reader.readShort();
        if (uuid != BluetoothConstants.MAI_UUID) {
            return null;
        }

        try {
            return parse(reader);
        } catch (Exception e) {
            BleLog.e(TAG, "beacon parser exception 1: " + e.getMessage());
        }
        return null;
    }

    /**
     * Layout after the id, all little-endian: a 4-byte deviceChannel, the frame control byte and
     * the version byte. Then comes a capability byte if withCapability is set and a 6-byte MAC if
     * withMac is set, in that order. Running out of bytes makes the ByteBuffer throw, and the
     * caller turns that into null.
     */
    private static AdvPacket parse(BeaconParser reader) {
        AdvPacket packet = new AdvPacket();
        packet.deviceChannel = reader.readInt();
        packet.frameControl = new AdvPacket.FrameControl();
        int frameControlByte = reader.readByte();
        // Frame control bits: 0 connected, 1 registered, 2 to 3 authMode, 4 encrypted, 5 withMac,
        // 6 withCapability; bit 7 is ignored. For 0x64, bits 2, 5 and 6 are set, which gives
        // authMode 1 with a capability byte and a MAC to follow.
        packet.frameControl.connected = reader.getBit(frameControlByte, 0);
        packet.frameControl.registered = reader.getBit(frameControlByte, 1);
        packet.frameControl.authMode = reader.getInt(frameControlByte, 2, 3);
        packet.frameControl.encrypted = reader.getBit(frameControlByte, 4);
        packet.frameControl.withMac = reader.getBit(frameControlByte, 5);
        packet.frameControl.withCapability = reader.getBit(frameControlByte, 6);

        int versionByte = reader.readByte();
        // Only the low four bits are kept, so a version byte of 0x23 gives version 3.
        packet.frameControl.version = reader.getInt(versionByte, 0, 3);

        // The capability byte has to be read before the MAC because it comes first on the wire.
        if (packet.frameControl.withCapability) {
            int capabilityByte = reader.readByte();
            packet.capability = new AdvPacket.Capability();
            packet.capability.connectable = reader.getBit(capabilityByte, 0);
            packet.capability.centralable = reader.getBit(capabilityByte, 1);
            packet.capability.encryptable = reader.getBit(capabilityByte, 2);
            packet.capability.bindable = reader.getBit(capabilityByte, 3);
        }

        if (packet.frameControl.withMac) {
            packet.mac = reader.readMac();
        }
        return packet;
    }

    /**
     * Returns false when frameControl is null, as for a packet whose Parcel read failed early.
     */
    public boolean isRegistered() {
        return frameControl != null && frameControl.registered;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // mac prints as null when the packet carried no MAC.
        builder.append(String.format("deviceChannel=%d", deviceChannel));
        builder.append(", ");
        builder.append(String.format("mac=%s",mac));
        if (frameControl != null) {
            builder.append("\n");
            builder.append("FrameControl:");
            builder.append(frameControl.toString());
        }
        if (capability != null) {
            builder.append("\n");
            builder.append("Capability:");
            builder.append(capability.toString());
        }
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * capability and mac are written only when their flags show they were parsed, which is what
     * the Parcel constructor expects. On an exception the stack trace is printed and writing
     * stops, so the parcel is left partly filled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeInt(deviceChannel);
            dest.writeParcelable(frameControl, 0);
            if (frameControl != null) {
                if (frameControl.withCapability) {
                    dest.writeParcelable(capability, 0);
                }
                if (frameControl.withMac) {
                    dest.writeString(mac);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads in the same order as writeToParcel. If frameControl comes back null, no optional part
     * is read. An exception leaves the remaining fields at their defaults.
     */
    protected AdvPacket(Parcel in) {
        try {
            deviceChannel = in.readInt();
            frameControl = in.readParcelable(FrameControl.class.getClassLoader());
            if (frameControl != null) {
                if (frameControl.withCapability) {
                    capability = in.readParcelable(Capability.class.getClassLoader());
                }
                if (frameControl.withMac) {
                    mac = in.readString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final Creator<AdvPacket> CREATOR = new Creator<AdvPacket>() {
        @Override
        public AdvPacket createFromParcel(Parcel source) {
            return new AdvPacket(source);
        }

        @Override
        public AdvPacket[] newArray(int size) {
            return new AdvPacket[size];
        }
    };
}
