/*
 * Fetches the devices bound to one account car as an AccountDeviceDataPage. fetchDevices sends
 * only the car id. fetchDevicesByBindType posts to the same endpoint with an extra "bindType"
 * value. Both post with this object as listener, and parse maps the reply onto the page model.
 */
package com.mibetro.midrive.app.carservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class AccountDeviceRequest extends ApiResponseListener<AccountDeviceDataPage> {
    public AccountDeviceRequest(Context context, ResponseListener<AccountDeviceDataPage> callback) {
        super(context, callback);
    }

    public void fetchDevices(long accountCarId) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("accountCarId", accountCarId);
        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/getDeviceByAccountCarId",
                body.toString(), this);
    }

    @Override
    public AccountDeviceDataPage parse(JSONObject data) {
        // The page is read from the "resultBodyObject" string. An absent key gives parse an empty
        // string rather than an exception.
        return JSON.parseObject(data.optString("resultBodyObject"), AccountDeviceDataPage.class);
    }

    public void fetchDevicesByBindType(long accountCarId, int bindType) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("accountCarId", accountCarId);
        body.addParam("bindType", bindType);
        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/getDeviceByAccountCarId",
                body.toString(), this);
    }
}
