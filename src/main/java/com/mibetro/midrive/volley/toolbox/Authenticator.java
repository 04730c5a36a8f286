package com.mibetro.midrive.volley.toolbox;

import com.mibetro.midrive.volley.AuthFailureError;

/**
 * 用于检索身份验证时使用的身份验证标记的接口HTTP请求。
 */
public interface Authenticator {
    /**
     * 同步检索身份验证令牌。
     *
     * @throws com.mibetro.midrive.volley.AuthFailureError if authentication did not succeed
     */
    public String getAuthToken() throws AuthFailureError;

    /**
     * 使 {@link #getAuthToken()} 返回的令牌失效。
     */
    public void invalidateAuthToken(String authToken);
}
