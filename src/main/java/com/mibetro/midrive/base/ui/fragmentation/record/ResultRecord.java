/*
 * Carries a fragment result (request code, result code and an optional Bundle) as a Parcelable, so
 * it can be written into a Parcel and rebuilt from one.
 */
package com.mibetro.midrive.base.ui.fragmentation.record;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fragment 回传结果缓存
 */
public final class ResultRecord implements Parcelable {

    public int requestCode;
    public int resultCode = 0;
    public Bundle resultBundle;

    public ResultRecord() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.requestCode);
        dest.writeInt(this.resultCode);
        dest.writeBundle(this.resultBundle);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the restored values.
     */
    protected ResultRecord(Parcel in) {
        this.requestCode = in.readInt();
        this.resultCode = in.readInt();
        // Passes this class's own loader so Parcelable values inside the bundle can be
        // unmarshalled.
        this.resultBundle = in.readBundle(ResultRecord.class.getClassLoader());
    }

    public static final Creator<ResultRecord> CREATOR = new Creator<ResultRecord>() {
        @Override
        public ResultRecord createFromParcel(Parcel source) {
            return new ResultRecord(source);
        }

        @Override
        public ResultRecord[] newArray(int size) {
            return new ResultRecord[size];
        }
    };
}
