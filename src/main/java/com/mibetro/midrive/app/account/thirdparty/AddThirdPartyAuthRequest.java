/*
 * Links a third-party login to the account. The auth type and authorization code go into a
 * token-authenticated body posted to add3rdPartyAuth.
 */
package com.mibetro.midrive.app.account.thirdparty;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class AddThirdPartyAuthRequest extends ApiResponseListener<Boolean> {

    public AddThirdPartyAuthRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void addThirdPartyAuth(int authType, String code) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("authType", authType);
        requestBody.addParam("code", code);

        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/Account3rdPartyAuthApi/add3rdPartyAuth",
                requestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject resp) {
        // The reply content is ignored; every response reaching parse is reported as true.
        return true;
    }
}
