/*
 * Pages through the account's device monitor videos from getDeviceMonitorVideoList, PAGE_SIZE at a
 * time. fetchVideos requests the first page without a cursor. fetchVideosAfter adds lastTs as a
 * timestamp cursor. parse returns fastjson's array as it is, which can be null.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.ParkMonitorVideo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.List;

import org.json.JSONObject;

/**
 * getDeviceMonitorVideoList
 * <p>
 * API
 */

public class MonitorVideoRequest extends ApiResponseListener<List<ParkMonitorVideo>> {

    /**
     * Ten videos per page, sent as pageCount.
     */
    public static final int PAGE_SIZE = 10;

    public MonitorVideoRequest(Context context, ResponseListener<List<ParkMonitorVideo>> callback) {
        super(context, callback);
    }

    /**
     * t is sent unchanged as lastTs with no zero check, so 0 goes out as a real cursor value
     * rather than meaning the first page.
     */
    public void fetchVideosAfter(long t) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("pageCount", PAGE_SIZE);
        body.addParam("lastTs",t);
        getDefaultOptions()
                .postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V3/getDeviceMonitorVideoList",
                        body.toString(),
                        this);
    }

    public void fetchVideos() {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("pageCount", PAGE_SIZE);
        getDefaultOptions()
                .postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V3/getDeviceMonitorVideoList",
                        body.toString(),
                        this);
    }

    @Override
    public List<ParkMonitorVideo> parse(JSONObject result) {
        // Unlike HomeStreamTipRequest, a missing body yields null here, not an empty list.
        List<ParkMonitorVideo> list = JSON.parseArray(result.optString("resultBodyObject"), ParkMonitorVideo.class);
        return list;
    }

}
