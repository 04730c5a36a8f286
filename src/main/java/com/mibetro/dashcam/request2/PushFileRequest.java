/*
 * Sends two tokens, an edog URL and the edog app and database versions to the device via
 * ApiRequests.pushEdogFile, then uses fastjson to map the JSON reply onto HisiEdogPushFile.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.HisiEdogPushFile;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class PushFileRequest extends BaseRequestCallback<HisiEdogPushFile> {

    public PushFileRequest(Context context, ResponseListener<HisiEdogPushFile> callback) {
        super(context, callback);
    }

    public void pushFile(String accessToken, String refreshToken, String edogUrl, String edogAppVersion, String edogDatabaseVersion) {
        // The arguments pass through unchanged and in the same order, and this class adds no
        // checks on them.
        execute(ApiRequests.pushEdogFile(context, accessToken, refreshToken, edogUrl, edogAppVersion, edogDatabaseVersion));
    }

    @Override
    public HisiEdogPushFile parseResponse(String data) {
        // An empty or null reply gives null.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        return JSON.parseObject(data, HisiEdogPushFile.class);
    }
}
