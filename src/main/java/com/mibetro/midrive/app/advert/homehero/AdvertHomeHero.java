/*
 * Holds one home-hero advert as a redirect URL, a picture URL, a text and a location number, each
 * mapped by the Gson annotations to the JSON key of the same name.
 */
package com.mibetro.midrive.app.advert.homehero;

import com.google.gson.annotations.SerializedName;

public class AdvertHomeHero {
    @SerializedName("redirUrl")
    private String redirUrl;
    @SerializedName("picUrl")
    private String picUrl;

    @SerializedName("text")
    private String text;

    /**
     * Boxed, so it can stay null when the reply gives no location instead of reading as 0.
     */
    @SerializedName("location")
    private Integer location;

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setRedirUrl(String redirUrl) {
        this.redirUrl = redirUrl;
    }

    public String getRedirUrl() {
        return redirUrl;
    }

    public String getText() {
        return text;
    }

    public Integer getLocation() {
        return location;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLocation(Integer location) {
        this.location = location;
    }
}
