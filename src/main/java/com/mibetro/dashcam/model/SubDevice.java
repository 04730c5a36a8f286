/*
 * Describes a sub-device by numeric id, offline device id and type, plus a list of ContentBean
 * entries. Each entry holds an id, a sub-device id, a code and a position, and both types cross
 * process boundaries as Parcelables. SubDevice writes its three scalars, then its list through
 * Parcel.writeList, and readers pass ContentBean's class loader so the list entries can be
 * recreated. For both types, the Parcel constructor and readFromParcel perform identical reads, so
 * readFromParcel can refill an existing instance from a parcel positioned at its data.
 */
package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SubDevice implements Parcelable {
    private long id;
    private String offlineDeviceId;
    private int type;
    private ArrayList<ContentBean> content;

    public SubDevice() {
    }

    public ArrayList<ContentBean> getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public String getOfflineDeviceId() {
        return offlineDeviceId;
    }

    public int getType() {
        return type;
    }

    /**
     * Overwrites every field; content becomes a new list, so a list obtained earlier from
     * getContent is no longer this object's list.
     */
    public void readFromParcel(Parcel parcel) {
        id = parcel.readLong();
        offlineDeviceId = parcel.readString();
        type = parcel.readInt();
        // readList adds into a list it is given, so an empty list is created before reading.
        content = new ArrayList<>();
        parcel.readList(content, SubDevice.ContentBean.class.getClassLoader());
    }

    public void setContent(ArrayList<ContentBean> content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOfflineDeviceId(String offlineDeviceId) {
        this.offlineDeviceId = offlineDeviceId;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(offlineDeviceId);
        parcel.writeInt(type);
        // Must stay in step with both readers: a long, a string, an int, then the list.
        parcel.writeList(content);
    }

    public static final Creator<SubDevice> CREATOR = new Creator<SubDevice>() {

        @Override
        public SubDevice createFromParcel(Parcel in) {
            return new SubDevice(in);
        }

        @Override
        public SubDevice[] newArray(int size) {
            return new SubDevice[size];
        }
    };

    protected SubDevice(Parcel in) {
        id = in.readLong();
        offlineDeviceId = in.readString();
        type = in.readInt();
        content = new ArrayList<>();
        in.readList(content, SubDevice.ContentBean.class.getClassLoader());
    }

    public static class ContentBean implements Parcelable {
        /**
         * Boxed so that id and position may be null; writeValue tags each value with its type, so
         * a null survives the round trip.
         */
        private Integer id;
        private String subdeviceId;
        private String code;
        private Integer position;

        public ContentBean() {
        }

        public String getCode() {
            return code;
        }

        public Integer getId() {
            return id;
        }

        public Integer getPosition() {
            return position;
        }

        public String getSubdeviceId() {
            return subdeviceId;
        }

        /**
         * Same reads, in the same order, as the ContentBean Parcel constructor.
         */
        public void readFromParcel(Parcel parcel) {
            id = ((Integer) parcel.readValue((Integer.class.getClassLoader())));
            subdeviceId = parcel.readString();
            code = parcel.readString();
            position = ((Integer) parcel.readValue(Integer.class.getClassLoader()));
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setPosition(Integer position) {
            this.position = position;
        }

        public void setSubdeviceId(String subdeviceId) {
            this.subdeviceId = subdeviceId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeValue(id);
            parcel.writeString(subdeviceId);
            parcel.writeString(code);
            parcel.writeValue(position);
        }

        /**
         * Reached through the class loader passed to readList, so each list entry is rebuilt by
         * the protected Parcel constructor.
         */
        public static final Creator<SubDevice.ContentBean> CREATOR = new Creator<SubDevice.ContentBean>() {

            @Override
            public SubDevice.ContentBean createFromParcel(Parcel in) {
                return new SubDevice.ContentBean(in);
            }

            @Override
            public SubDevice.ContentBean[] newArray(int size) {
                return new SubDevice.ContentBean[size];
            }
        };

        protected ContentBean(Parcel in) {
            id = ((Integer) in.readValue((Integer.class.getClassLoader())));
            subdeviceId = in.readString();
            code = in.readString();
            position = ((Integer) in.readValue(Integer.class.getClassLoader()));
        }
    }
}
