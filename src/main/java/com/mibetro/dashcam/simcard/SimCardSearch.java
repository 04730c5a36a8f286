/*
 * Looks up the SIM cards linked to a device id and returns them as a list of SimCardInfo.
 */
package com.mibetro.dashcam.simcard;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.SimCardInfo;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SimCardSearch extends ApiResponseListener<List<SimCardInfo>> {

    public SimCardSearch(Context context, ResponseListener<List<SimCardInfo>> listener) {
        super(context, listener);
    }

    public void searchSimCards(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        // The body is the token fields plus deviceId, and this object handles the reply.
        getDefaultOptions().postBody(configProvider.getServerAddress() + "/mobiledataApi/V3/simHomestreamSearch", requestBody.toString(), this);
    }

    @Override
    public List<SimCardInfo> parse(JSONObject jsonObject) {
        String result = jsonObject.optString("resultBodyObject");
        // fastjson can return null here, which the next line guards against.
        List<SimCardInfo> cards = JSON.parseArray(result, SimCardInfo.class);
        // The caller always gets a new, non-null, mutable list: null becomes an empty list, and
        // otherwise the parsed cards are copied.
        return cards == null ? new ArrayList<SimCardInfo>() : new ArrayList<SimCardInfo>(cards);
    }
}
