/*
 * Holds one token string, null until setToken stores one.
 */
package com.mibetro.dashcam.model;

public class SecretKeyConfirmResponse {
    private String Token;

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }
}
