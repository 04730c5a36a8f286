/*
 * Mutable bag of display text and flags that travels with map results such as POI clicks, address
 * callbacks and geocoding. Every field starts as null or false and nothing is validated, so
 * readers must allow for missing values.
 */
package com.mibetro.midrive.base.map.model;

public class MapOptions {
    /**
     * The fields have package access, so code in this package can read and write them without the
     * accessors.
     */
    String content;
    String title;
    /**
     * Both flags default to false and are read through getShowCompass and getShowTraffic rather
     * than is-style getters.
     */
    boolean showTraffic;
    boolean showCompass;
    String iconUrl;
    String subtitle;
    String label;
    String summary;
    String extra;
    String action;
    String payload;

    public void setShowCompass(boolean showCompass) {
        this.showCompass = showCompass;
    }

    public void setShowTraffic(boolean showTraffic) {
        this.showTraffic = showTraffic;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean getShowCompass() {
        return showCompass;
    }

    public boolean getShowTraffic() {
        return showTraffic;
    }

}
