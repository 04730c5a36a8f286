/*
 * Changes the account email. The new address, its verification code and the app's channel type go
 * into a token-authenticated body posted to V3/emailChange. The reply body is not read.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class EmailChangeRequest extends ApiResponseListener<Boolean> {

    public EmailChangeRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void changeEmail(String email, String verifyCode) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("email", email);
        requestBody.addParam("verifyCode", verifyCode);
        // deviceType is the channel type, not the channel id that the signed requests send as
        // channel.
        requestBody.addParam("deviceType", MiDrive.getInstanceFrom(context).getChannelType());

        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V3/emailChange",
                requestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject resp) {
        // Every response that reaches parse is reported as true, whatever it contains.
        return true;
    }
}
