/*
 * Mutable banner record like DBAppBanner, with some differences. The URL is named redirUrl,
 * location is a Short instead of an Integer, and it adds advertisementId and an Integer type. No
 * conversion between the two classes exists.
 */
package com.mibetro.midrive.app.model;

public class DBBanner {

    private Long pk;

    private String text;

    private String picUrl;

    private String redirUrl;

    /**
     * location is a Short, so copying a DBAppBanner location needs an explicit narrowing cast.
     * That cast wraps values outside -32768 to 32767; 40000, for example, becomes -25536.
     */
    private Short location;

    private String advertisementId;

    private Integer type;

    public DBBanner() {
    }

    public String getAdvertisementId() {
        return advertisementId;
    }

    public Short getLocation() {
        return location;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public Long getPk() {
        return pk;
    }

    public String getRedirUrl() {
        return redirUrl;
    }

    public String getText() {
        return text;
    }

    public Integer getType() {
        return type;
    }

    public void setAdvertisementId(String advertisementId) {
        this.advertisementId = advertisementId;
    }

    public void setLocation(Short location) {
        this.location = location;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public void setRedirUrl(String redirUrl) {
        this.redirUrl = redirUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Sets only pk; the other six fields stay null.
     */
    public DBBanner(Long pk) {
        this.pk = pk;
    }

    /**
     * Parameter order is pk, text, picUrl, redirUrl, then location, advertisementId and type. The
     * three String parameters in a row mean a swapped argument compiles without error.
     */
    public DBBanner(Long pk, String text, String picUrl, String redirUrl, Short location, String advertisementId,
            Integer type) {
        this.pk = pk;
        this.text = text;
        this.picUrl = picUrl;
        this.redirUrl = redirUrl;
        this.location = location;
        this.advertisementId = advertisementId;
        this.type = type;
    }
}
