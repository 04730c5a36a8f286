/*
 * Stand-in for the Xiaomi account OAuth SDK's result: an access token or an authorization code.
 */
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {
    private final String accessToken;
    private final String code;
    private final String error;

    XiaomiOAuthResults(String accessToken, String code, String error) {
        this.accessToken = accessToken;
        this.code = code;
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getCode() {
        return code;
    }
}
