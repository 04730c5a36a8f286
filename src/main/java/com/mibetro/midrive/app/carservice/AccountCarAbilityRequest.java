/*
 * Asks the server for the slot devices of one account car and delivers them as a list of
 * AccountCarAblity. fetchSlotDevices posts the car id in a token body with this object as
 * listener, and parse turns the reply into the list.
 */
package com.mibetro.midrive.app.carservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AccountCarAblity;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountCarAbilityRequest extends ApiResponseListener<List<AccountCarAblity>> {
    public AccountCarAbilityRequest(Context context, ResponseListener<List<AccountCarAblity>> callback) {
        super(context, callback);
    }

    /**
     * The id is sent as a number under "accountCarId".
     */
    public void fetchSlotDevices(long accountCarId) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("accountCarId", accountCarId);
        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/getSlotDeviceByAccountCarId",
                body.toString(), this);
    }

    @Override
    public List<AccountCarAblity> parse(JSONObject data) {
        // A null parse of "resultBodyObject" becomes an empty list, so the callback never receives
        // null.
        List<AccountCarAblity> list = JSON.parseArray(data.optString("resultBodyObject"), AccountCarAblity.class);
        return list == null ? new ArrayList<AccountCarAblity>() : new ArrayList<>(list);
    }
}
