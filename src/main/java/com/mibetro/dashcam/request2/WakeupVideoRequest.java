/*
 * Asks the device for its wakeup video and returns only the file path from the parsed WakeupVideo
 * JSON object.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.WakeupVideo;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class WakeupVideoRequest extends BaseRequestCallback<String> {

    public WakeupVideoRequest(Context context, ResponseListener<String> callback) {
        super(context, callback);
    }

    public void query() {
        execute(ApiRequests.getWakeupVideo(context));
    }

    @Override
    public String parseResponse(String data) {
        // An empty or null body yields null instead of a path.
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        // The rest of the WakeupVideo object is discarded, and only getFilepath's value reaches
        // the listener.
        return JSON.parseObject(data, WakeupVideo.class).getFilepath();
    }
}
