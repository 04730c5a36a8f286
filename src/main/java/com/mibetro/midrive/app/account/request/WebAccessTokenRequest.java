/*
 * Requests a web access token from V3 getAccessToken, sending only a TokenRequestBody built from
 * the context. parse maps resultBodyObject to a WebAccessToken with fastjson.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.WebAccessToken;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.app.service.AppConfigManager;

import org.json.JSONObject;

public class WebAccessTokenRequest extends ApiResponseListener<WebAccessToken> {

    public WebAccessTokenRequest(Context context, ResponseListener<WebAccessToken> callback) {
        super(context, callback);
    }

    public void fetchWebAccessToken() {
        TokenRequestBody body = new TokenRequestBody(context);
        getDefaultOptions()
                .postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V3/getAccessToken",
                        body.toString(),
                        this);
    }

    @Override
    public WebAccessToken parse(JSONObject result) {
        // A missing or empty resultBodyObject gives null, which is returned unchanged.
        WebAccessToken page = JSON.parseObject(result.optString("resultBodyObject"), WebAccessToken.class);
        return page;
    }

}
