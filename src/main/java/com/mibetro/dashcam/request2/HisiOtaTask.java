/*
 * Starts an OTA in two forms, one by MD5 and size and one by file name and URL. Each form has a
 * variant sent through executeWithRetry and a variant sent through plain execute. Both forms pass
 * the size as a decimal string and parse the JSON reply into HisiOtaStatus. An empty reply gives
 * null.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.HisiOtaStatus;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.android.volley.DefaultRetryPolicy;

public class HisiOtaTask extends BaseRequestCallback<HisiOtaStatus>{
    public HisiOtaTask(Context context, ResponseListener<HisiOtaStatus> listener) {
        super(context, listener);
    }
    public void startOta(String md5, String mode,String module, int fileSize) {
        // DefaultRetryPolicy(20000, 0, 1f) means a 20-second timeout, zero retries and a backoff
        // multiplier of 1. The boolean passed to the builder is false here and true in the NoRetry
        // variant.
        executeWithRetry(ApiRequests.buildOtaRequest(context, false, md5, mode,String.valueOf(fileSize), module), new DefaultRetryPolicy(20000, 0, 1f));
    }

    public void startOtaNoRetry(String md5, String mode,String module, int fileSize) {
        execute(ApiRequests.buildOtaRequest(context, true, md5, mode,String.valueOf(fileSize), module));
    }

    public void startFileOta(String fileName, String url,String mode, long fileSize) {
        executeWithRetry(ApiRequests.buildFileOtaRequest(context, false, fileName, url,String.valueOf(fileSize), mode), new DefaultRetryPolicy(20000, 0, 1f));
    }

    public void startFileOtaNoRetry(String fileName, String url,String mode, long fileSize) {
        execute(ApiRequests.buildFileOtaRequest(context, true, fileName, url,String.valueOf(fileSize), mode));
    }
    @Override
    public HisiOtaStatus parseResponse(String response) {
        if(!TextUtils.isEmpty(response)){
            return JSON.parseObject(response, HisiOtaStatus.class);
        }
        return null;
    }
}
