/*
 * A board with a name, an id, a default-selection flag and a position, made Parcelable so Android
 * can pass it between components. writeToParcel and the Parcel constructor must handle the fields
 * in the same order.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedBoard implements Parcelable {
    /**
     * 专栏名字
     */
    public String name;
    /**
     * 专栏ID
     */
    public Integer id;
    public boolean select; // 是否默认选中

    /**
     * A plain int, so it is 0 until set; nothing here ties it to any list index.
     */
    public int position;

    public FeedBoard() {
    }

    public FeedBoard(String name, Integer id) {
        this.name = name;
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSelect() {
        return select;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        return "FeedBoard{" +
                "name='" + name + '\'' +
                ", id=" + id +
                ", select=" + select +
                ", position=" + position +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // Uses writeValue because id is a boxed Integer that may be null; the reader casts
        // readValue back to Integer.
        dest.writeValue(this.id);
        // The boolean goes out as a single byte, 1 or 0, and the reader treats any non-zero byte
        // as true.
        dest.writeByte(this.select ? (byte) 1 : (byte) 0);
        dest.writeInt(this.position);
    }

    /**
     * Reads name, id, select and position in exactly the order writeToParcel wrote them. Changing
     * one side without the other misreads every later field.
     */
    protected FeedBoard(Parcel in) {
        this.name = in.readString();
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.select = in.readByte() != 0;
        this.position = in.readInt();
    }

    public static final Creator<FeedBoard> CREATOR = new Creator<FeedBoard>() {
        @Override
        public FeedBoard createFromParcel(Parcel source) {
            return new FeedBoard(source);
        }

        @Override
        public FeedBoard[] newArray(int size) {
            return new FeedBoard[size];
        }
    };
}
