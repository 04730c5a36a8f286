/*
 * A medal with id, received flag, level and levelName, icon URL, title, description and an
 * optional creation timestamp. It is Parcelable, and MedalGroup relies on its CREATOR to rebuild
 * lists of medals.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Medal implements Parcelable {
    private long id;
    private boolean receiveFlag;
    private String levelName;
    private int level;
    private String iconUrl;
    private String title;
    private String desc;
    private Long createTimestamp;

    public Medal() {
    }

    public Long getCreateTimestamp() {
        return createTimestamp;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getTitle() {
        return title;
    }

    public boolean isReceiveFlag() {
        return receiveFlag;
    }

    public void setCreateTimestamp(Long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setReceiveFlag(boolean receiveFlag) {
        this.receiveFlag = receiveFlag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // Written as an int, 1 or 0; the reader treats only 1 as true.
        dest.writeInt(this.receiveFlag ? 1 : 0);
        dest.writeString(this.levelName);
        dest.writeInt(this.level);
        dest.writeString(this.iconUrl);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        // A marker byte precedes the nullable timestamp: 0 means null with nothing after it, and 1
        // means a long follows. For example, a timestamp of 1500 goes out as byte 1 and then long
        // 1500.
        if (this.createTimestamp == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.createTimestamp);
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Adding a field means updating both
     * methods at the same position.
     */
    protected Medal(Parcel in) {
        this.id = in.readLong();
        this.receiveFlag = in.readInt() == 1;
        this.levelName = in.readString();
        this.level = in.readInt();
        this.iconUrl = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        // Reads the marker first and consumes the long only when the marker is non-zero, keeping
        // the stream aligned with what was written.
        if (in.readByte() == 0) {
            this.createTimestamp = null;
        } else {
            this.createTimestamp = in.readLong();
        }
    }

    public static final Creator<Medal> CREATOR = new Creator<Medal>() {
        @Override
        public Medal createFromParcel(Parcel source) {
            return new Medal(source);
        }

        @Override
        public Medal[] newArray(int size) {
            return new Medal[size];
        }
    };
}
