/*
 * Ends the current session by posting a TokenRequestBody built from the context to the V3
 * userLogOut endpoint. The reply body is never read.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class LogoutRequest extends ApiResponseListener<Boolean> {

    public LogoutRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void logout() {
        getDefaultOptions()
                .postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V3/userLogOut",
                        new TokenRequestBody(context).toString(),
                        this);
    }

    @Override
    public Boolean parse(JSONObject result) {
        // true is returned regardless of what the reply contains.
        return true;
    }

}
