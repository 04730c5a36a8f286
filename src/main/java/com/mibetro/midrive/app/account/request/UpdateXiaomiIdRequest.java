/*
 * Sends an access token to the account. updateXiaomiId posts xiaomiAccessToken and a fixed appType
 * in a token request body, and parse reports true.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class UpdateXiaomiIdRequest extends ApiResponseListener<Boolean> {

    public UpdateXiaomiIdRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    @Override
    public Boolean parse(JSONObject json) {
        // The reply content is ignored, and any response that reaches parse counts as success.
        return true;
    }

    public void updateXiaomiId(String accessToken) {
        TokenRequestBody bodyer = new TokenRequestBody(context);
        bodyer.addParam("xiaomiAccessToken", accessToken);
        // appType is always the string "2", not a number.
        bodyer.addParam("appType", "2");
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/updateXiaomiId",
                bodyer.toString(), this);
    }
}
