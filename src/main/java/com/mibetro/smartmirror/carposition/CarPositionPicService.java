/*
 * Fetches the car position picture data for a device. requestPicture posts the device id in a
 * token-carrying body with this object as the listener. The reply comes back through parse, which
 * maps its resultBodyObject field onto a CarpositionserviceCarpositionSet using fastjson.
 */
package com.mibetro.smartmirror.carposition;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.model.CarpositionserviceCarpositionSet;

import org.json.JSONObject;

public class CarPositionPicService extends ApiResponseListener<CarpositionserviceCarpositionSet> {

    public CarPositionPicService(Context context, ResponseListener<CarpositionserviceCarpositionSet> callback) {
        super(context, callback);
    }

    public void requestPicture(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/carpositionApi/V2/getCarpostionPic",
                requestBody.toString(),
                this);
    }

    @Override
    public CarpositionserviceCarpositionSet parse(JSONObject json) {
        // optString gives an empty string when the field is absent, and fastjson then returns null
        // instead of throwing, so the result may be null.
        return JSON.parseObject(json.optString("resultBodyObject"), CarpositionserviceCarpositionSet.class);
    }
}
