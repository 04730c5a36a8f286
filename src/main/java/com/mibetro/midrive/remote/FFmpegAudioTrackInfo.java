/*
 * Parcelable record of one audio stream found by the probe: its stream number within the input and
 * its codec name.
 */
package com.mibetro.midrive.remote;

import android.os.Parcel;
import android.os.Parcelable;

public class FFmpegAudioTrackInfo implements Parcelable {
    public int channelIndex;
    public String name;

    public FFmpegAudioTrackInfo() {
    }

    protected FFmpegAudioTrackInfo(Parcel in) {
        // Fields are read in the order writeToParcel writes them, int then string; changing one
        // side alone misreads the parcel.
        channelIndex = in.readInt();
        name = in.readString();
    }

    public static final Creator<FFmpegAudioTrackInfo> CREATOR = new Creator<FFmpegAudioTrackInfo>() {
        @Override
        public FFmpegAudioTrackInfo createFromParcel(Parcel in) {
            return new FFmpegAudioTrackInfo(in);
        }

        @Override
        public FFmpegAudioTrackInfo[] newArray(int size) {
            return new FFmpegAudioTrackInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channelIndex);
        dest.writeString(name);
    }
}
