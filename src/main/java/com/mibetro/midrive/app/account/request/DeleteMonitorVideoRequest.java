/*
 * Asks the server to delete one monitor video by id, sending the id inside a token-authenticated
 * body. The server's boolean under resultBodyObject becomes the listener's result.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class DeleteMonitorVideoRequest extends ApiResponseListener<Boolean> {

    public DeleteMonitorVideoRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void deleteMonitorVideo(String videoId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("videoId", videoId);

        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V3/deleteDeviceMonitorVideoByVideoId",
                requestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject resp) {
        // optBoolean yields false when the key is missing or its value can't be read as a boolean,
        // so a malformed reply counts as a failed delete.
        return resp.optBoolean("resultBodyObject");
    }
}
