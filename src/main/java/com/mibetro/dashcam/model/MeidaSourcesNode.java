/*
 * Parcelable pair of a directory string and an integer camera id, so instances can travel between
 * Android components in a Parcel.
 */
package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MeidaSourcesNode implements Parcelable {

    public String mDirectory;
    public int mCameraId;

    /**
     * The no-arg form leaves mDirectory null and mCameraId 0.
     */
    public MeidaSourcesNode() {
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mDirectory);
        out.writeInt(mCameraId);
    }

    public static final Parcelable.Creator<MeidaSourcesNode> CREATOR
            = new Parcelable.Creator<MeidaSourcesNode>() {
        @Override
        public MeidaSourcesNode createFromParcel(Parcel in) {
            return new MeidaSourcesNode(in);
        }

        @Override
        public MeidaSourcesNode[] newArray(int size) {
            return new MeidaSourcesNode[size];
        }
    };

    public MeidaSourcesNode(Parcel in) {
        mDirectory = in.readString();
        mCameraId = in.readInt();
    }

    public MeidaSourcesNode(String directory, int cameraId) {
        this.mDirectory = directory;
        this.mCameraId = cameraId;
    }
}
