/*
 * Fetches the account's full user info by posting a token-carrying body to getAllUserInfo.
 * ApiResponseListener hands the response JSON to parse, and the parsed object goes through
 * DataRepository before the listener sees it. Callers construct it with a listener, then call
 * requestAllUserInfo.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class AllUserInfoRequest extends ApiResponseListener<AllUserInfo> {

    public AllUserInfoRequest(Context context, ResponseListener<AllUserInfo> listener) {
        super(context, listener);
    }

    public void requestAllUserInfo() {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/getAllUserInfo",
                requestBody.toString(), this);
    }

    @Override
    public AllUserInfo parse(JSONObject resp) {
        // The payload is a JSON string under resultBodyObject; optString returns an empty string
        // rather than null when that key is absent.
        AllUserInfo info = JSON.parseObject(resp.optString("resultBodyObject"), AllUserInfo.class);
        // The listener receives whatever saveAllUserInfo returns, which need not be the instance
        // parsed on the line above.
        return DataRepository.getInstance(context).saveAllUserInfo(info);
    }
}
