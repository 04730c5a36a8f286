/*
 * Holds one car series with its id, name, owning brand id and name, and a creation timestamp, and
 * is Parcelable so it can travel in Intents and Bundles. writeToParcel and the Parcel constructor
 * must keep the same field order, because a Parcel is read back by position.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CarSeries implements Parcelable {
    public long id;
    public String seriesName;
    public long brandId;
    public String brandName;
    public long createTimeStamp;

    /**
     * Leaves the ids and timestamp at 0 and the names null.
     */
    public CarSeries() {
        super();
    }

    public long getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public long getId() {
        return id;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setCreateTimeStamp(long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    /**
     * Lists every field under the label CarBrand::, with a comma after each one, including the
     * last.
     */
    @Override
    public String toString() {
        return "CarBrand::{" +
                "id=" + id + "," +
                "seriesName=" + seriesName + "," +
                "brandId=" + brandId + "," +
                "brandName=" + brandName + "," +
                "createTimeStamp=" + createTimeStamp + "," +
                "}";
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is long, string, long, string, long; the Parcel constructor reads in exactly
        // this order, and changing one side alone shifts every later field.
        dest.writeLong(id);
        dest.writeString(seriesName);
        dest.writeLong(brandId);
        dest.writeString(brandName);
        dest.writeLong(createTimeStamp);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel;
     * newArray only allocates an empty array of the requested size.
     */
    public static final Creator<CarSeries> CREATOR = new Creator<CarSeries>() {
        public CarSeries createFromParcel(Parcel source) {
            CarSeries mCarSeries = new CarSeries(source);
            return mCarSeries;
        }

        public CarSeries[] newArray(int size) {
            return new CarSeries[size];
        }
    };

    public CarSeries(Parcel in) {
        super();
        this.id = in.readLong();
        this.seriesName = in.readString();
        this.brandId = in.readLong();
        this.brandName = in.readString();
        this.createTimeStamp = in.readLong();
    }
}
