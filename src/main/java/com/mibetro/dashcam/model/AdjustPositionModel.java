/*
 * Parcelable value object holding an index and three strings, so Android can flatten it into a
 * Parcel and rebuild it. writeToParcel writes the four fields, and the Parcel constructor, reached
 * through CREATOR, reads them back in the same order. The setters can change any field afterwards.
 */
package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AdjustPositionModel implements Parcelable {

    private int fromIndex;

    private String plugin;

    private String middleDesc;

    private String buttonText;

    /**
     * Returns the same object as the static CREATOR field, which is the one the platform looks up.
     */
    public static Creator<AdjustPositionModel> getCREATOR() {
        return CREATOR;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public String getMiddleDesc() {
        return middleDesc;
    }

    public String getPlugin() {
        return plugin;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setFromIndex(int formIndex) {
        this.fromIndex = formIndex;
    }

    public void setMiddleDesc(String middleDesc) {
        this.middleDesc = middleDesc;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public AdjustPositionModel(int formIndex, String plugin, String middleDesc, String buttonText) {

        this.fromIndex = formIndex;

        this.plugin = plugin;

        this.middleDesc = middleDesc;

        this.buttonText = buttonText;
    }

    /**
     * Must stay public, static, final and named CREATOR, because the platform finds it by that
     * name when unparcelling.
     */
    public static final Creator<AdjustPositionModel> CREATOR = new Creator<AdjustPositionModel>() {
        @Override
        public AdjustPositionModel createFromParcel(Parcel source) {
            return new AdjustPositionModel(source);
        }

        @Override
        public AdjustPositionModel[] newArray(int size) {
            return new AdjustPositionModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because no file descriptors or other special objects are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is int, string, string, string, and it must match the reads in the
        // Parcel constructor. Changing one side alone shifts every later field.
        dest.writeInt(fromIndex);
        dest.writeString(plugin);
        dest.writeString(middleDesc);
        dest.writeString(buttonText);
    }

    protected AdjustPositionModel(Parcel in) {
        this.fromIndex = in.readInt();
        this.plugin = in.readString();
        this.middleDesc = in.readString();
        this.buttonText = in.readString();
    }
}
