package com.mibetro.midrive.remote;

import android.os.Parcel;
import android.os.Parcelable;

public class FFmpegCMDParam implements Parcelable {
    public String[] cmdArgs;


    public FFmpegCMDParam(String[] cmdArgs) {
        this.cmdArgs = cmdArgs;
    }

    protected FFmpegCMDParam(Parcel in) {
        // Reads back the array that writeToParcel wrote with writeStringArray.
        cmdArgs = in.createStringArray();
    }

    public static final Creator<FFmpegCMDParam> CREATOR = new Creator<FFmpegCMDParam>() {
        @Override
        public FFmpegCMDParam createFromParcel(Parcel in) {
            return new FFmpegCMDParam(in);
        }

        @Override
        public FFmpegCMDParam[] newArray(int size) {
            return new FFmpegCMDParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(cmdArgs);
    }
}
