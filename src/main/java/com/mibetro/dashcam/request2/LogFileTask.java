/*
 * Sends the log-file request built by ApiRequests and parses a non-empty reply into LogFileBean
 * with JsonUtil; an empty or null reply gives null.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.LogFileBean;
import com.mibetro.dashcam.util.JsonUtil;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class LogFileTask extends BaseRequestCallback<LogFileBean>  {
    public LogFileTask(Context context, ResponseListener<LogFileBean> listener) {
        super(context, listener);
    }

    public void requestLogFile(){
        execute(ApiRequests.buildLogFileRequest(context));
    }

    @Override
    public LogFileBean parseResponse(String response) {
        return TextUtils.isEmpty(response) ? null : JsonUtil.fromJson(response, LogFileBean.class);
    }
}
