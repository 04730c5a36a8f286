package com.mibetro.midrive.app.model;

/**
 * One advertisement as /advertisementApi/loadAdvertisement returns it (advert/detail).
 */
public class Advertisement {
    private String advertisementId;
    private String text;
    private String picUrl;
    private String redirUrl;

    public String getAdvertisementId() {
        return advertisementId;
    }

    public void setAdvertisementId(String advertisementId) {
        this.advertisementId = advertisementId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getRedirUrl() {
        return redirUrl;
    }

    public void setRedirUrl(String redirUrl) {
        this.redirUrl = redirUrl;
    }
}
