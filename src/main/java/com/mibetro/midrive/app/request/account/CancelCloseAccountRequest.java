/*
 * Withdraws a pending account-closure request by posting a token-only body to the
 * closeAccountCancel endpoint, with this object as the callback and a Boolean result for the
 * listener.
 */
package com.mibetro.midrive.app.request.account;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class CancelCloseAccountRequest extends ApiResponseListener<Boolean> {

    public CancelCloseAccountRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    /**
     * 撤回注销申请网络数据
     */
    public void cancelCloseAccount() {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/userDataSecurityApi/closeAccountCancel",
                tokenRequestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject obj) {
        // parse does not read obj and answers true for any reply that reaches it, so the value
        // carries no data from the server.
        return true;
    }
}
