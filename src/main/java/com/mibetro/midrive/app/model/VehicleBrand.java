package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A car brand of the car-service catalogue ("A-Audi": group letter, "-", name), Parcelable so the
 * model picker can hand it back in its result Intent.
 */
public class VehicleBrand implements Parcelable {

    public String id;
    public String brand;
    public String logoUrl;

    public VehicleBrand() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.brand);
        dest.writeString(this.logoUrl);
    }

    public VehicleBrand(Parcel in) {
        this.id = in.readString();
        this.brand = in.readString();
        this.logoUrl = in.readString();
    }

    public static final Parcelable.Creator<VehicleBrand> CREATOR = new Parcelable.Creator<VehicleBrand>() {
        @Override
        public VehicleBrand createFromParcel(Parcel source) {
            return new VehicleBrand(source);
        }

        @Override
        public VehicleBrand[] newArray(int size) {
            return new VehicleBrand[size];
        }
    };
}
