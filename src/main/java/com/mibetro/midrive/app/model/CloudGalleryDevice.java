/*
 * Holds one device's cloud gallery summary as nullable boxed values and lets it pass between
 * Android components as a Parcelable. writeToParcel writes deviceId as a string first. It then
 * writes each remaining field in declaration order as a presence byte, followed by an int or long
 * only when the value is non-null. The Parcel constructor reads that same sequence back in the
 * same order. Writer and reader must stay in lockstep, so adding, removing, reordering or retyping
 * a field means editing both methods the same way.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudGalleryDevice implements Parcelable {
    private String deviceId;

    private Integer deviceType;

    private Integer deviceModule;
    /**
     * 设备通道
     */
    private Long deviceChannel;

    private Integer videoCount;

    private Integer picCount;

    private Long videoSize;

    private Long picSize;

    private Long createTimestamp;

    private Long updateTimestamp;

    /**
     * Leaves every field null, which writeToParcel encodes as a 0 marker byte for each boxed field
     * and a null string for deviceId.
     */
    public CloudGalleryDevice() {
    }

    public Long getCreateTimestamp() {
        return createTimestamp;
    }

    public Long getDeviceChannel() {
        return deviceChannel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Integer getDeviceModule() {
        return deviceModule;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public Integer getPicCount() {
        return picCount;
    }

    public Long getPicSize() {
        return picSize;
    }

    public Long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public Integer getVideoCount() {
        return videoCount;
    }

    public Long getVideoSize() {
        return videoSize;
    }

    public void setCreateTimestamp(Long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setDeviceChannel(Long deviceChannel) {
        this.deviceChannel = deviceChannel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModule(Integer deviceModule) {
        this.deviceModule = deviceModule;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public void setPicCount(Integer picCount) {
        this.picCount = picCount;
    }

    public void setPicSize(Long picSize) {
        this.picSize = picSize;
    }

    public void setUpdateTimestamp(Long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setVideoCount(Integer videoCount) {
        this.videoCount = videoCount;
    }

    public void setVideoSize(Long videoSize) {
        this.videoSize = videoSize;
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored, so the output is the same for any write flags. Example: deviceType null
     * and deviceModule 3 produce byte 0, then byte 1 followed by int 3, with no int slot reserved
     * for the missing deviceType.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // deviceId has no marker byte because Parcel.writeString already records null and
        // readString gives it back as null.
        dest.writeString(this.deviceId);
        // Each boxed field needs a marker first: passing a null Integer to writeInt unboxes it and
        // throws NullPointerException.
        if (this.deviceType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.deviceType);
        }
        if (this.deviceModule == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.deviceModule);
        }

        // Channel, sizes and timestamps are Long and go through writeLong, while type, module and
        // the two counts use writeInt. The reader must use the same width for each slot, or every
        // later field is misread.
        if (this.deviceChannel == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.deviceChannel);
        }
        if (this.videoCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.videoCount);
        }
        if (this.picCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.picCount);
        }
        if (this.videoSize == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.videoSize);
        }

        if (this.picSize == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.picSize);
        }

        if (this.createTimestamp == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.createTimestamp);
        }

        if (this.updateTimestamp == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.updateTimestamp);
        }

    }

    public CloudGalleryDevice(Parcel in) {
        this.deviceId = in.readString();
        // A 0 marker means null and nothing follows; any other marker means a value follows.
        // Reading the value only in the else branch keeps the cursor aligned with the writer.
        // Example: bytes 0, 1, int 3 give deviceType null and deviceModule 3.
        if (in.readByte() == 0) {
            this.deviceType = null;
        } else {
            this.deviceType = in.readInt();
        }
        if (in.readByte() == 0) {
            this.deviceModule = null;
        } else {
            this.deviceModule = in.readInt();
        }

        if (in.readByte() == 0) {
            this.deviceChannel = null;
        } else {
            this.deviceChannel = in.readLong();
        }
        if (in.readByte() == 0) {
            this.videoCount = null;
        } else {
            this.videoCount = in.readInt();
        }
        if (in.readByte() == 0) {
            this.picCount = null;
        } else {
            this.picCount = in.readInt();
        }
        if (in.readByte() == 0) {
            this.videoSize = null;
        } else {
            this.videoSize = in.readLong();
        }

        if (in.readByte() == 0) {
            this.picSize = null;
        } else {
            this.picSize = in.readLong();
        }

        if (in.readByte() == 0) {
            this.createTimestamp = null;
        } else {
            this.createTimestamp = in.readLong();
        }

        if (in.readByte() == 0) {
            this.updateTimestamp = null;
        } else {
            this.updateTimestamp = in.readLong();
        }

    }

    /**
     * Android looks up this field when unparcelling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Parcelable.Creator<CloudGalleryDevice> CREATOR = new Parcelable.Creator<CloudGalleryDevice>() {
        @Override
        public CloudGalleryDevice createFromParcel(Parcel source) {
            return new CloudGalleryDevice(source);
        }

        // Returns an array of the requested length filled with nulls.
        @Override
        public CloudGalleryDevice[] newArray(int size) {
            return new CloudGalleryDevice[size];
        }
    };
}
