/*
 * Removes the third-party login of the given auth type, posting a token-authenticated body to
 * delete3rdPartyAuth.
 */
package com.mibetro.midrive.app.account.thirdparty;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class DeleteThirdPartyAuthRequest extends ApiResponseListener<Boolean> {

    public DeleteThirdPartyAuthRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void deleteThirdPartyAuth(int authType) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("authType", authType);

        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/Account3rdPartyAuthApi/delete3rdPartyAuth",
                requestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject resp) {
        // Any response handed to parse yields true; the body is not read.
        return true;
    }
}
