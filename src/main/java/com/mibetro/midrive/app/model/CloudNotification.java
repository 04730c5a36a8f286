package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push message: type 1 is a message for the message list (content holds it as JSON), other types open their target.
 */
public class CloudNotification implements Parcelable {

    private Integer type;
    private String title;
    private String text;
    private String content;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public CloudNotification() {
    }

    protected CloudNotification(Parcel in) {
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        text = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(type);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CloudNotification> CREATOR = new Creator<CloudNotification>() {
        @Override
        public CloudNotification createFromParcel(Parcel in) {
            return new CloudNotification(in);
        }

        @Override
        public CloudNotification[] newArray(int size) {
            return new CloudNotification[size];
        }
    };
}
