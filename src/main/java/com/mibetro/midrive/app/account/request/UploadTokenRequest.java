/*
 * Obtains presigned upload details for a given upload type. It signs the user token followed by
 * the channel id with a shifted timestamp, posts channel, token, uploadType, sig and ts to
 * fdsGetUploadPresignedUrl, and parses resultBodyObject into an UploadAvatarS3Token.
 * ObjectUploadedRequest signs its body the same way.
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

public class UploadTokenRequest extends ApiResponseListener<UploadAvatarS3Token> {

    private static final String TAG = "UploadTokenRequest";

    public UploadTokenRequest(Context context, ResponseListener<UploadAvatarS3Token> listener) {
        super(context, listener);
    }

    public void requestUploadToken(int uploadType) {
        long channel = MiDrive.getInstanceFrom(context).getChannelId();
        // This needs a current user token in LoginManager; getUserToken() is dereferenced without
        // a null check.
        String token = LoginManager.getInstance().getUserToken().getToken();
        long ts = System.currentTimeMillis() - TimeConstants.timeOffset;
        // For example, token "tok" and channel 12 give the suffix "tok12". The token and channel
        // are also sent as separate fields.
        String suffix = token + channel;
        String sig = new MibetroKeyUtils().signWithSuffix(MiDrive.getInstanceFrom(context).getChannelId(), ts, suffix);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", channel);
            jsonObject.put("token", token);
            jsonObject.put("uploadType", uploadType);
            jsonObject.put("sig", sig);
            jsonObject.put("ts", ts);
        } catch (JSONException e) {
            AppLog.logError(TAG, e);
        }
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V3/fdsGetUploadPresignedUrl",
                jsonObject.toString(), this);
    }

    @Override
    public UploadAvatarS3Token parse(JSONObject resp) {
        // fastjson maps the JSON string onto UploadAvatarS3Token.
        return JSON.parseObject(resp.optString("resultBodyObject"), UploadAvatarS3Token.class);
    }
}
