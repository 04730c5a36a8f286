/*
 * Describes a vehicle year entry as six strings (the years text, vehicle ids, and a paiLiang id
 * and value) and makes it Parcelable. writeToParcel and the Parcel constructor share one field
 * order, so the two must change together. CREATOR is what the platform calls to rebuild an
 * instance.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleYear implements Parcelable {

    /**
     * Public fields and setters write the same storage, so a value set either way is what gets
     * parceled.
     */
    public String id;
    public String years;
    public String vehicleId;
    public String tuhuVehicleId;
    public String paiLiangId;
    public String paiLiang;

    public VehicleYear() {
    }

    public String getId() {
        return id;
    }

    public String getPaiLiang() {
        return paiLiang;
    }

    public String getPaiLiangId() {
        return paiLiangId;
    }

    public String getTuhuVehicleId() {
        return tuhuVehicleId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getYears() {
        return years;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPaiLiang(String paiLiang) {
        this.paiLiang = paiLiang;
    }

    public void setPaiLiangId(String paiLiangId) {
        this.paiLiangId = paiLiangId;
    }

    public void setTuhuVehicleId(String tuhuVehicleId) {
        this.tuhuVehicleId = tuhuVehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setYears(String years) {
        this.years = years;
    }

    /**
     * The parcel holds no file descriptors, so this returns zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sequence is id, years, vehicleId, tuhuVehicleId, paiLiangId, paiLiang. All six fields
     * are Strings, so a mismatch with the reading constructor raises no error but swaps values,
     * for example paiLiangId and paiLiang.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.years);
        dest.writeString(this.vehicleId);
        dest.writeString(this.tuhuVehicleId);
        dest.writeString(this.paiLiangId);
        dest.writeString(this.paiLiang);
    }

    public VehicleYear(Parcel in) {
        this.id = in.readString();
        this.years = in.readString();
        this.vehicleId = in.readString();
        this.tuhuVehicleId = in.readString();
        this.paiLiangId = in.readString();
        this.paiLiang = in.readString();
    }

    /**
     * createFromParcel delegates to the Parcel constructor. newArray returns an array of nulls of
     * the requested size.
     */
    public static final Parcelable.Creator<VehicleYear> CREATOR = new Parcelable.Creator<VehicleYear>() {
        @Override
        public VehicleYear createFromParcel(Parcel source) {
            return new VehicleYear(source);
        }

        @Override
        public VehicleYear[] newArray(int size) {
            return new VehicleYear[size];
        }
    };

    /**
     * The output has a trailing comma before the closing brace, for example
     * VehicleYear::{id=3,years=x,...,paiLiang=null,}.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id=" + this.id + ",");
        builder.append("years=" + this.years + ",");
        builder.append("vehicleId=" + this.vehicleId + ",");
        builder.append("tuhuVehicleId=" + this.tuhuVehicleId + ",");
        builder.append("paiLiangId=" + this.paiLiangId + ",");
        builder.append("paiLiang=" + this.paiLiang + ",");
        return "VehicleYear::{" + builder.toString() + "}";
    }

}
