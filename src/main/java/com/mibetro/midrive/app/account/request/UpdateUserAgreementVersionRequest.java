/*
 * Sends a user-agreement version to the account. updateUserAgreementVersion posts agreementVersion
 * in a token request body, and parse reports true without reading the reply.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class UpdateUserAgreementVersionRequest extends ApiResponseListener<Boolean> {

    public UpdateUserAgreementVersionRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void updateUserAgreementVersion(int version) {
        TokenRequestBody bodyer = new TokenRequestBody(context);
        bodyer.addParam("agreementVersion", version);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V2/updateUserAgreementVersion",
                bodyer.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject json) {
        // The reply body is ignored, so reaching parse is taken as success and the listener only
        // ever sees true from here.
        return true;
    }
}
