/*
 * Asks the server to close the current account, posting a token-only body to the closeAccount
 * endpoint with this object as the callback for a Boolean result.
 */
package com.mibetro.midrive.app.request.account;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class CloseAccountRequest extends ApiResponseListener<Boolean> {

    public CloseAccountRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    /**
     * 注销账号
     */
    public void closeAccount() {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/userDataSecurityApi/closeAccount",
                tokenRequestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject obj) {
        // The reply body is not inspected; true is returned for any object that reaches parse.
        return true;
    }
}
