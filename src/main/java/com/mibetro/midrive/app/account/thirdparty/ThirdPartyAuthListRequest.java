/*
 * Fetches linked third-party logins from get3rdPartyAuthList, either filtered by one auth type or
 * without any authType parameter. Both methods post to the same URL and share parse, which turns
 * the resultBodyObject array into ThirdPartyAuth objects.
 */
package com.mibetro.midrive.app.account.thirdparty;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.ThirdPartyAuth;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.List;

import org.json.JSONObject;

public class ThirdPartyAuthListRequest extends ApiResponseListener<List<ThirdPartyAuth>> {

    public ThirdPartyAuthListRequest(Context context, ResponseListener<List<ThirdPartyAuth>> listener) {
        super(context, listener);
    }

    public void getThirdPartyAuthList(int authType) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("authType", authType);

        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/Account3rdPartyAuthApi/get3rdPartyAuthList",
                requestBody.toString(), this);
    }

    public void getAllThirdPartyAuthList() {
        // Leaving authType out of the body is the only difference from the filtered call.
        TokenRequestBody requestBody = new TokenRequestBody(context);

        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/Account3rdPartyAuthApi/get3rdPartyAuthList",
                requestBody.toString(), this);
    }

    @Override
    public List<ThirdPartyAuth> parse(JSONObject resp) {
        // fastjson parses the JSON array string into a list.
        return JSON.parseArray(resp.optString("resultBodyObject"), ThirdPartyAuth.class);
    }
}
