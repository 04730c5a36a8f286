/*
 * Describes a vehicle series entry as nine strings (brand, series, car name, logUri and related
 * ids) and makes it Parcelable for passing between Android components. The fields are public and
 * also have getters and setters, so either path reads or changes the same value. writeToParcel and
 * the Parcel constructor must visit the nine fields in one shared order. CREATOR rebuilds
 * instances and arrays from a parcel.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleSeries implements Parcelable {

    public String id;
    public String brandId;
    public String logUri;
    public String vehicleSeries;
    public String brandType;
    public String carName;
    public String tuhuVehicleId;
    public String brand;
    public String vehicle;

    public VehicleSeries() {
    }

    public String getBrand() {
        return brand;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getBrandType() {
        return brandType;
    }

    public String getCarName() {
        return carName;
    }

    public String getId() {
        return id;
    }

    public String getLogUri() {
        return logUri;
    }

    public String getTuhuVehicleId() {
        return tuhuVehicleId;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getVehicleSeries() {
        return vehicleSeries;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setBrandType(String brandType) {
        this.brandType = brandType;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLogUri(String logUri) {
        this.logUri = logUri;
    }

    public void setTuhuVehicleId(String tuhuVehicleId) {
        this.tuhuVehicleId = tuhuVehicleId;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public void setVehicleSeries(String vehicleSeries) {
        this.vehicleSeries = vehicleSeries;
    }

    /**
     * Zero means no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, brandId, logUri, vehicleSeries, brandType, carName, tuhuVehicleId, brand,
     * vehicle. The Parcel constructor reads the same sequence. Because every field is a String, a
     * shift in either list would not fail; it would silently put each value into the neighbouring
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.brandId);
        dest.writeString(this.logUri);
        dest.writeString(this.vehicleSeries);
        dest.writeString(this.brandType);
        dest.writeString(this.carName);
        dest.writeString(this.tuhuVehicleId);
        dest.writeString(this.brand);
        dest.writeString(this.vehicle);
    }

    /**
     * Each readString takes the next written value, null included, so this order must match
     * writeToParcel exactly.
     */
    public VehicleSeries(Parcel in) {
        this.id = in.readString();
        this.brandId = in.readString();
        this.logUri = in.readString();
        this.vehicleSeries = in.readString();
        this.brandType = in.readString();
        this.carName = in.readString();
        this.tuhuVehicleId = in.readString();
        this.brand = in.readString();
        this.vehicle = in.readString();
    }

    /**
     * The platform looks up this static field by name to unparcel the class. newArray only
     * allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<VehicleSeries> CREATOR = new Parcelable.Creator<VehicleSeries>() {
        @Override
        public VehicleSeries createFromParcel(Parcel source) {
            return new VehicleSeries(source);
        }

        @Override
        public VehicleSeries[] newArray(int size) {
            return new VehicleSeries[size];
        }
    };

    /**
     * Lists all nine fields as name=value pairs, each followed by a comma, inside
     * VehicleSeries::{...}. For example, the output ends in "...,brand=X,vehicle=Y,}".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id=" + this.id + ",");
        builder.append("brandId=" + this.brandId + ",");
        builder.append("logUri=" + this.logUri + ",");
        builder.append("vehicleSeries=" + this.vehicleSeries + ",");
        builder.append("brandType=" + this.brandType + ",");
        builder.append("carName=" + this.carName + ",");
        builder.append("tuhuVehicleId=" + this.tuhuVehicleId + ",");
        builder.append("brand=" + this.brand + ",");
        builder.append("vehicle=" + this.vehicle + ",");
        return "VehicleSeries::{" + builder.toString() + "}";
    }

}
