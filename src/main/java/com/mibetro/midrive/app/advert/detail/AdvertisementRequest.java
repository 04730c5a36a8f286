/*
 * Loads one advertisement by id and hands the parsed Advertisement to the callback given to the
 * constructor. loadAdvertisement posts a token-carrying body with this object as the listener, and
 * the base class then passes the reply JSON to parse.
 */
package com.mibetro.midrive.app.advert.detail;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.Advertisement;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class AdvertisementRequest extends ApiResponseListener<Advertisement> {

    public AdvertisementRequest(Context context, ResponseListener<Advertisement> callback) {
        super(context, callback);
    }

    public void loadAdvertisement(String id) {

        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("advertisementId", id);
        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/advertisementApi/loadAdvertisement",
                body.toString(), this);
    }

    @Override
    public Advertisement parse(JSONObject data) {
        // The model is read from the "resultBodyObject" string. optString turns an absent key into
        // an empty string rather than throwing.
        return JSON.parseObject(data.optString("resultBodyObject"), Advertisement.class);
    }
}
