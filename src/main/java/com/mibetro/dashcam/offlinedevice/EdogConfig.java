/*
 * Requests the edog configuration with a token-only body and parses the reply into a list of
 * EdogStatus.
 */
package com.mibetro.dashcam.offlinedevice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EdogConfig extends ApiResponseListener<List<EdogStatus>> {

    public EdogConfig(Context context, ResponseListener<List<EdogStatus>> listener) {
        super(context, listener);
    }

    public void getEdogConfig() {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // No parameters are added beyond what TokenRequestBody sets itself.
        getDefaultOptions().postBody(configProvider.getServerAddress() + "/offlineDeviceApi/V2/getEdogConfig", requestBody.toString(), this);
    }

    @Override
    public List<EdogStatus> parse(JSONObject jsonObject) {
        try {
            // getJSONObject throws if resultBodyObject is missing or not an object, and the catch
            // below then handles it.
            String json = jsonObject.getJSONObject("resultBodyObject").optString("configList");
            return JSON.parseArray(json, EdogStatus.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, so a malformed reply yields an empty list, not an
        // exception.
        return new ArrayList<>();
    }
}
