/*
 * Describes a vehicle displacement entry with four string fields and makes it Parcelable so
 * Android can pass it between components. writeToParcel writes the fields in a fixed order, and
 * the Parcel constructor reads them back in that same order. CREATOR is the hook the platform
 * calls to rebuild instances.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleDisplacement implements Parcelable {

    public String id;
    public String vehicleId;
    public String tuhuVehicleId;
    public String paiLiangs;

    public VehicleDisplacement() {
    }

    public String getId() {
        return id;
    }

    public String getPaiLiangs() {
        return paiLiangs;
    }

    public String getTuhuVehicleId() {
        return tuhuVehicleId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPaiLiangs(String paiLiangs) {
        this.paiLiangs = paiLiangs;
    }

    public void setTuhuVehicleId(String tuhuVehicleId) {
        this.tuhuVehicleId = tuhuVehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is id, vehicleId, tuhuVehicleId, paiLiangs. Adding or moving a field means
     * making the same change in the Parcel constructor, or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.vehicleId);
        dest.writeString(this.tuhuVehicleId);
        dest.writeString(this.paiLiangs);
    }

    public VehicleDisplacement(Parcel in) {
        this.id = in.readString();
        this.vehicleId = in.readString();
        this.tuhuVehicleId = in.readString();
        this.paiLiangs = in.readString();
    }

    public static final Parcelable.Creator<VehicleDisplacement> CREATOR = new Parcelable.Creator<VehicleDisplacement>() {
        @Override
        public VehicleDisplacement createFromParcel(Parcel source) {
            return new VehicleDisplacement(source);
        }

        @Override
        public VehicleDisplacement[] newArray(int size) {
            return new VehicleDisplacement[size];
        }
    };

    /**
     * Every pair ends with a comma. For example, id "7" with the other fields null gives
     * VehicleDisplacement::{id=7,vehicleId=null,tuhuVehicleId=null,paiLiangs=null,}.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id=" + this.id + ",");
        builder.append("vehicleId=" + this.vehicleId + ",");
        builder.append("tuhuVehicleId=" + this.tuhuVehicleId + ",");
        builder.append("paiLiangs=" + this.paiLiangs + ",");
        return "VehicleDisplacement::{" + builder.toString() + "}";
    }

}
