package com.mibetro.midrive.app.model;

/**
 * A home-page advert that is currently valid.
 */
public class DBValidAdvertHomeHero {

    private Long pk;
    private String title;
    private String picUrl;
    private String linkUrl;
    private String advertisementId;

    public DBValidAdvertHomeHero() {
    }

    public DBValidAdvertHomeHero(Long pk) {
        this.pk = pk;
    }

    public DBValidAdvertHomeHero(Long pk, String title, String picUrl, String linkUrl, String advertisementId) {
        this.pk = pk;
        this.title = title;
        this.picUrl = picUrl;
        this.linkUrl = linkUrl;
        this.advertisementId = advertisementId;
    }

    public Long getPk() {
        return pk;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getAdvertisementId() {
        return advertisementId;
    }

    public void setAdvertisementId(String advertisementId) {
        this.advertisementId = advertisementId;
    }
}
