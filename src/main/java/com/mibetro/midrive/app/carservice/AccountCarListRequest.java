/*
 * Pages through the user's account cars, asking for PAGE_SIZE cars per call and delivering each
 * page as a list of DBCarserviceAccountcar. A caller passes null for the first request and a
 * non-null value, sent as "lastId", for later ones. parse turns a missing array into an empty
 * list.
 */
package com.mibetro.midrive.app.carservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountCarListRequest extends ApiResponseListener<List<DBCarserviceAccountcar>> {
    /**
     * Cars asked for per call, sent as "count".
     */
    public static final int PAGE_SIZE = 30;

    public AccountCarListRequest(Context context, ResponseListener<List<DBCarserviceAccountcar>> callback) {
        super(context, callback);
    }

    public void fetchAccountCars(Long lastTimeFlag) {
        TokenRequestBody body = new TokenRequestBody(context);
        // Null leaves "lastId" out of the body; for example, fetchAccountCars(null) sends only
        // count 30.
        if (lastTimeFlag != null) {
            body.addParam("lastId", lastTimeFlag);
        }
        body.addParam("count", PAGE_SIZE);
        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/getAccountCarListV2",
                body.toString(), this);
    }

    @Override
    public List<DBCarserviceAccountcar> parse(JSONObject data) {
        List<DBCarserviceAccountcar> list = JSON.parseArray(data.optString("resultBodyObject"), DBCarserviceAccountcar.class);
        return list == null ? new ArrayList<DBCarserviceAccountcar>() : new ArrayList<>(list);
    }
}
