/*
 * Holds an int type, a video URL and four more strings: scroll-view title and content, tip and
 * button text. All six are parcelled in declaration order. The three public constructors chain,
 * each adding one field to the previous one, so any field that a shorter constructor omits stays
 * null; there is no no-argument constructor.
 */
package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoPlayModel implements Parcelable {
    private int type;
    private String videoUrl;
    //    scroll view title
    private String scrollViewTitle;

    private String scrollViewContent;

    private String tip;

    private String buttonText;

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    /**
     * Returns the same static CREATOR instance that Android reads directly.
     */
    public static Creator<VideoPlayModel> getCREATOR() {
        return CREATOR;
    }

    public String getScrollViewContent() {
        return scrollViewContent;
    }

    public String getScrollViewTitle() {
        return scrollViewTitle;
    }

    public String getTip() {
        return tip;
    }

    public int getType() {
        return type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setScrollViewContent(String scrollViewContent) {
        this.scrollViewContent = scrollViewContent;
    }

    public void setScrollViewTitle(String scrollViewTitle) {
        this.scrollViewTitle = scrollViewTitle;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Leaves tip and buttonText null.
     */
    public VideoPlayModel(int type, String videoUrl, String scrollViewTitle, String scrollViewContent) {
        this.type = type;
        this.videoUrl = videoUrl;
        this.scrollViewTitle = scrollViewTitle;
        this.scrollViewContent = scrollViewContent;
    }

    /**
     * Delegates the first four fields, then sets tip; buttonText stays null.
     */
    public VideoPlayModel(int type, String videoUrl, String scrollViewTitle, String scrollViewContent, String tip) {
        this(type, videoUrl, scrollViewTitle, scrollViewContent);
        this.tip = tip;
    }

    /**
     * Top of the chain; every field is set.
     */
    public VideoPlayModel(int type, String videoUrl, String scrollViewTitle, String scrollViewContent, String tip, String buttonText) {
        this(type, videoUrl, scrollViewTitle, scrollViewContent, tip);
        this.buttonText = buttonText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is type, videoUrl, scrollViewTitle, scrollViewContent, tip, buttonText; the
        // Parcel constructor reads in the same order, so both must change together.
        parcel.writeInt(type);
        parcel.writeString(videoUrl);
        parcel.writeString(scrollViewTitle);
        parcel.writeString(scrollViewContent);
        parcel.writeString(tip);
        parcel.writeString(buttonText);
    }

    public static final Creator<VideoPlayModel> CREATOR = new Creator<VideoPlayModel>() {

        @Override
        public VideoPlayModel createFromParcel(Parcel in) {
            return new VideoPlayModel(in);
        }

        @Override
        public VideoPlayModel[] newArray(int size) {
            return new VideoPlayModel[size];
        }
    };

    /**
     * Restores all six fields, including nulls, since readString returns null for a string written
     * as null.
     */
    protected VideoPlayModel(Parcel in) {
        type = in.readInt();
        videoUrl = in.readString();
        scrollViewTitle = in.readString();
        scrollViewContent = in.readString();
        tip = in.readString();
        buttonText = in.readString();
    }
}
