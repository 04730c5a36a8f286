/*
 * Loads one account car by id and hands the parsed DBCarserviceAccountcar to the callback.
 * fetchAccountCar posts the id under "accountCarId" in a token body with this object as listener,
 * and the base class passes the reply to parse.
 */
package com.mibetro.midrive.app.carservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class AccountCarRequest extends ApiResponseListener<DBCarserviceAccountcar> {

    public AccountCarRequest(Context context, ResponseListener<DBCarserviceAccountcar> callback) {
        super(context, callback);
    }

    public void fetchAccountCar(long id) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("accountCarId", id);

        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/carserviceApi/getAccountCarByID",
                body.toString(), this);
    }

    @Override
    public DBCarserviceAccountcar parse(JSONObject data) {
        // The car is read from the "resultBodyObject" string. An absent key gives parse an empty
        // string rather than an exception.
        return JSON.parseObject(data.optString("resultBodyObject"), DBCarserviceAccountcar.class);
    }
}
