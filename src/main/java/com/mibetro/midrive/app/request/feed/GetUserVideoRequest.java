/*
 * Fetches public information about one video by its key, through a GET whose last path segment is
 * that key, and maps resultBodyObject into a FeedVideo.
 */
package com.mibetro.midrive.app.request.feed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.model.FeedVideo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

/**
 * 获取视频信息
 */
public class GetUserVideoRequest extends ApiResponseListener<FeedVideo> {

    public GetUserVideoRequest(Context context, ResponseListener<FeedVideo> listener) {
        super(context, listener);
    }

    public void getUserVideo(String videoKey) {
        AppConfigs.Interfaces interfaceConfigs = AppConfigManager.getInstance().getAppConfigs().interfaces;
        // The URL is the host plus a fixed path plus the key; videoKey abc gives host +
        // /UserFeedApi/getUserVideoPublic/abc.
        String url = AppConfigManager.getInstance().getHost() + "/UserFeedApi/getUserVideoPublic/" + videoKey;
        getDefaultOptions().get(url, this, false, true);
    }

    @Override
    public FeedVideo parse(JSONObject obj) {
        return JSON.parseObject(obj.optString("resultBodyObject"), FeedVideo.class);
    }
}
