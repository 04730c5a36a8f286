package com.mibetro.midrive.app.model;

/**
 * One third-party authorization saved on the account (authType 1: the IoT platform).
 */
public class ThirdPartyAuth {

    private int authType;

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }
}
