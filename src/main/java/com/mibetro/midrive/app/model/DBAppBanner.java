/*
 * Mutable banner record with pk, redirect URL, picture URL, text and an Integer location, built
 * through setters or one of three constructors.
 */
package com.mibetro.midrive.app.model;

public class DBAppBanner {
    private Long pk;
    private String redirectUrl;
    private String picUrl;
    private String text;
    private Integer location;

    public DBAppBanner() {
    }

    public Integer getLocation() {
        return location;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public Long getPk() {
        return pk;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getText() {
        return text;
    }

    public void setLocation(Integer location) {
        this.location = location;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Sets only pk and leaves the other four fields null.
     */
    public DBAppBanner(Long pk) {
        this.pk = pk;
    }

    /**
     * Stores the arguments in the order given, which differs from DBBanner's constructor.
     * redirectUrl, picUrl and text are all Strings, so swapping them compiles but stores the wrong
     * values.
     */
    public DBAppBanner(Long pk, String redirectUrl, String picUrl, String text, Integer location) {
        this.pk = pk;
        this.redirectUrl = redirectUrl;
        this.picUrl = picUrl;
        this.text = text;
        this.location = location;
    }
}
