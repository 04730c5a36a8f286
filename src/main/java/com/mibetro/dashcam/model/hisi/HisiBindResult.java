package com.mibetro.dashcam.model.hisi;

/**
 * A v2 camera's answer to a bind: the connect key it issued and its clock.
 */
public class HisiBindResult {

    private String token;
    private String timestamp;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
