/*
 * Holds an access token string and an abroadChannel string behind plain getters and setters with
 * no checks; both are null until set.
 */
package com.mibetro.midrive.app.model;

public class WebAccessToken {
    private String accessToken;
    private String abroadChannel;

    public String getAbroadChannel() {
        return abroadChannel;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAbroadChannel(String abroadChannel) {
        this.abroadChannel = abroadChannel;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
