package com.mibetro.midrive.app.model;

/**
 * What a page asks the in-app browser to share (JSON from the page's share bridge): type 0 shares
 * the page link with its thumbnail, any other type shares a picture of the page.
 */
public class WebViewShareData {
    private int type;
    private String url;
    private String thumbUrl;
    private String title;
    private String descruption;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescruption() {
        return descruption;
    }

    public void setDescruption(String descruption) {
        this.descruption = descruption;
    }
}
