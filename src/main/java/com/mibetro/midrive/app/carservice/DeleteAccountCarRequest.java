/*
 * Deletes one account car on the server and reports the boolean answer. deleteAccountCar posts the
 * id under "accountCarId" in a token body with this object as listener, and parse reads the
 * result.
 */
package com.mibetro.midrive.app.carservice;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class DeleteAccountCarRequest extends ApiResponseListener<Boolean> {
    public DeleteAccountCarRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void deleteAccountCar(long accountCarId) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("accountCarId", accountCarId);

        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/deleteAccountCarByAccountCarId",
                body.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject data) {
        // optBoolean gives false when the key is absent or holds no boolean, so the callback then
        // receives false.
        return data.optBoolean("resultBodyObject");
    }
}
