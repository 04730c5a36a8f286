package com.mibetro.midrive.app.model;

/**
 * A cookie the in-app browser sets for a page: the page URL it belongs to, its name and value,
 * and the domain and path it is sent for.
 */
public class WebViewCookie {
    private String url;
    private String name;
    private String value;
    private String domain;
    private String path;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
