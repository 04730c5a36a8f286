/*
 * Fetches one account car by its id. getAccountCar posts the id in a token request body to the
 * account car path with this object as the callback, and parse uses fastjson to map
 * resultBodyObject onto an AccountCar for the listener.
 */
package com.mibetro.smartmirror.network.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.model.AccountCar;

import org.json.JSONObject;

import static com.mibetro.smartmirror.constants.ApiPaths.ACCOUNT_CAR_PATH;

public class AccountCarService extends ApiResponseListener<AccountCar> {

    public AccountCarService(Context context, ResponseListener<AccountCar> listener) {
        super(context, listener);
    }

    public void getAccountCar(long accountCarId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("accountCarId", accountCarId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + ACCOUNT_CAR_PATH, requestBody.toString(), this);

    }

    @Override
    public AccountCar parse(JSONObject response) {
        // optString gives an empty string when resultBodyObject is missing, and fastjson parses an
        // empty string to null without throwing, so the listener can receive null.
        return JSON.parseObject(response.optString("resultBodyObject"), AccountCar.class);
    }

}
