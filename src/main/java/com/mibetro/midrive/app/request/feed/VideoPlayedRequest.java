/*
 * Reports to the server that a video was played for some number of seconds. It also sends the
 * app's channel type, group and id as deviceType, deviceModule and deviceChannel. The body is a
 * plain JSONObject rather than a TokenRequestBody, so no token fields are added.
 */
package com.mibetro.midrive.app.request.feed;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报视频播放
 */
public class VideoPlayedRequest extends ApiResponseListener<Boolean> {

    public VideoPlayedRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void reportVideoPlayed(String videoId, int timeSec) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("videoId", videoId);
            // timeSec goes out as sec, so a 30 second play sends sec 30.
            obj.put("sec", timeSec);
            // The three device values are read from the application object at call time, not
            // passed in by the caller.
            obj.put("deviceType", BaseApplication.from(context).getChannelType());
            obj.put("deviceModule", BaseApplication.from(context).getChannelGroup());
            obj.put("deviceChannel", BaseApplication.from(context).getChannelId());
        } catch (JSONException e) {
            // If a put throws, the later keys are skipped and the object built so far is still
            // posted.
            e.printStackTrace();
        }
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/UserFeedApi/videoPlayed", obj.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject obj) {
        return true;
    }
}
