/*
 * Reads the user-agreement version from the server. fetchUserAgreementVersion posts a bare token
 * request body, and parse returns resultBodyObject as an int.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class UserAgreementVersionRequest extends ApiResponseListener<Integer> {

    public UserAgreementVersionRequest(Context context, ResponseListener<Integer> responseListener) {
        super(context, responseListener);
    }

    public void fetchUserAgreementVersion() {
        TokenRequestBody bodyer = new TokenRequestBody(context);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getUserAgreementVersion",
                bodyer.toString(), this);
    }

    @Override
    public Integer parse(JSONObject json) {
        int result = 0;
        try {
            // optInt gives 0 when the field is missing or not numeric, and a numeric string such
            // as "3" gives 3. 0 is also kept if anything throws, so 0 stands for no usable
            // version.
            result = json.optInt("resultBodyObject");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
