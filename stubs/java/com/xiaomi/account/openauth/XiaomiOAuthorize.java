/*
 * Stand-in for the Xiaomi account OAuth SDK. No Xiaomi account service exists here: sign-in
 * accepts the app it is given and issues a fresh token (or code) for it at once, for the app's
 * own server to exchange. An app id of 0 or no redirect url is refused, as the service would.
 */
package com.xiaomi.account.openauth;

import android.app.Activity;

import java.util.UUID;

public class XiaomiOAuthorize {
    private long appId;
    private String redirectUrl;
    private int[] scope;

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthorize setScope(int[] scope) {
        this.scope = scope;
        return this;
    }

    private String error() {
        return appId == 0 || redirectUrl == null || redirectUrl.isEmpty() ? "invalid client" : null;
    }

    private String issue(String kind) {
        return kind + "-" + appId + "-" + UUID.randomUUID().toString().replace("-", "");
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetAccessToken(Activity activity) {
        String error = error();
        return new XiaomiOAuthFuture<>(new XiaomiOAuthResults(error == null ? issue("token") : null, null, error));
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetOAuthCode(Activity activity) {
        String error = error();
        return new XiaomiOAuthFuture<>(new XiaomiOAuthResults(null, error == null ? issue("code") : null, error));
    }
}
