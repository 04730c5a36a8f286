/*
 * Plain mutable carrier for three strings, each with a getter and setter and no checks or
 * conversion; all start as null.
 */
package com.mibetro.dashcam.model;

/**
 * Description : 认证
 */

public class AuthChallengeResponse {

    /**
     * The key fields are kept as strings, so whoever sets them decides their encoding.
     */
    private String challengeRespBody;
    private String btAesKey;
    private String wifiPublicKey;

    public String getBtAesKey() {
        return btAesKey;
    }

    public String getChallengeRespBody() {
        return challengeRespBody;
    }

    public String getWifiPublicKey() {
        return wifiPublicKey;
    }

    public void setBtAesKey(String btAesKey) {
        this.btAesKey = btAesKey;
    }

    public void setChallengeRespBody(String challengeRespBody) {
        this.challengeRespBody = challengeRespBody;
    }

    public void setWifiPublicKey(String wifiPublicKey) {
        this.wifiPublicKey = wifiPublicKey;
    }
}
