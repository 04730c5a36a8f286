/*
 * Fetches one parked-monitoring video record by id. requestMonitorVideo posts videoId in a token
 * request body, and parse maps resultBodyObject onto a ParkMonitorVideo.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.ParkMonitorVideo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class ParkMonitorVideoRequest extends ApiResponseListener<ParkMonitorVideo> {

    public ParkMonitorVideoRequest(Context context, ResponseListener<ParkMonitorVideo> responseListener) {
        super(context, responseListener);
    }

    public void requestMonitorVideo(String videoId) {
        TokenRequestBody bodyer = new TokenRequestBody(context);
        bodyer.addParam("videoId", videoId);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V3/getDeviceMonitorVideoByVideoId",
                bodyer.toString(), this);
    }

    @Override
    public ParkMonitorVideo parse(JSONObject json) {
        // A missing field becomes an empty string, which fastjson parses to null, so the listener
        // can receive a null video.
        return JSON.parseObject(json.optString("resultBodyObject"), ParkMonitorVideo.class);
    }
}
