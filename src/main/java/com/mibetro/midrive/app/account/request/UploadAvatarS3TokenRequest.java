/*
 * Obtains a presigned upload URL. requestUploadPresignedUrl signs the user token plus channel id
 * with an adjusted timestamp. It posts channel, token, uploadType, sig and ts. parse maps
 * resultBodyObject onto an UploadAvatarS3Token. The signing matches S3ObjectUploadedRequest.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.UploadAvatarS3Token;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAvatarS3TokenRequest extends ApiResponseListener<UploadAvatarS3Token> {

    private static final String TAG = "UploadAvatarS3TokenRequest";

    public UploadAvatarS3TokenRequest(Context context, ResponseListener<UploadAvatarS3Token> responseListener) {
        super(context, responseListener);
    }

    public void requestUploadPresignedUrl(int uploadType) {
        long chanel = MiDrive.getInstanceFrom(context).getChannelId();
        // A user token must exist. If getUserToken() returns null, this throws before the request
        // is built.
        String token = LoginManager.getInstance().getUserToken().getToken();
        // curTs is computed once and is both signed and sent as ts, so the server sees the value
        // that was signed.
        long curTs = System.currentTimeMillis() - TimeConstants.timeOffset;
        MibetroKeyUtils mibetroKeyUtils = new MibetroKeyUtils();
        // The signed text is token + channel, so token "t" and channel 12 give "t12". uploadType
        // is sent but not signed.
        String signature = mibetroKeyUtils.signWithSuffix(MiDrive.getInstanceFrom(context).getChannelId(), curTs, token + chanel);


        JSONObject object = new JSONObject();
        try {
            object.put("channel", chanel);
            object.put("token", token);
            object.put("uploadType", uploadType);
            object.put("sig", signature);
            object.put("ts", curTs);
        } catch (JSONException e) {
            // A JSON error is only logged, and the post is still made.
            AppLog.logError(TAG, e);
        }
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V3/s3GetUploadPresignedUrl",
                object.toString(), this);
    }

    @Override
    public UploadAvatarS3Token parse(JSONObject json) {
        return JSON.parseObject(json.optString("resultBodyObject"), UploadAvatarS3Token.class);
    }
}
