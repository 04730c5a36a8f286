package com.mibetro.midrive.app.model;

/**
 * A tip shown in the home stream, keyed by its tip id.
 */
public class DBAccountHomeStreamTip {

    private Long tipId;
    private String title;
    private String content;
    private String picUrl;
    private String linkUrl;
    private String advertisementId;
    private Integer shortcutId;

    public DBAccountHomeStreamTip() {
    }

    public DBAccountHomeStreamTip(Long tipId) {
        this.tipId = tipId;
    }

    public DBAccountHomeStreamTip(Long tipId, String title, String content, String picUrl, String linkUrl, String advertisementId, Integer shortcutId) {
        this.tipId = tipId;
        this.title = title;
        this.content = content;
        this.picUrl = picUrl;
        this.linkUrl = linkUrl;
        this.advertisementId = advertisementId;
        this.shortcutId = shortcutId;
    }

    public Long getTipId() {
        return tipId;
    }

    public void setTipId(Long tipId) {
        this.tipId = tipId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public Integer getShortcutId() {
        return shortcutId;
    }

    public void setShortcutId(Integer shortcutId) {
        this.shortcutId = shortcutId;
    }
}
