/*
 * Reports a finished upload to fdsObjectUploaded, with the object key, presigned URL, md5 and
 * upload type. The body is signed by hand: the logged-in user's token followed by the channel id
 * forms the suffix, which is signed with the channel id and a shifted timestamp. The reply string
 * under resultBodyObject is handed to the listener.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectUploadedRequest extends ApiResponseListener<String> {

    private static final String TAG = "ObjectUploadedRequest";

    public ObjectUploadedRequest(Context context, ResponseListener<String> listener) {
        super(context, listener);
    }

    public void reportObjectUploaded(String objectKey, String presignedUrl, String md5, int uploadType) {
        long channel = MiDrive.getInstanceFrom(context).getChannelId();
        // getUserToken() is used without a null check, so this must only be called while
        // LoginManager holds a user token.
        String token = LoginManager.getInstance().getUserToken().getToken();
        long ts = System.currentTimeMillis() - TimeConstants.timeOffset;
        // For example, token "t1" and channel 5 make the suffix "t15". The same token and channel
        // also go into the body as plain fields.
        String suffix = token + channel;
        String sig = new MibetroKeyUtils().signWithSuffix(MiDrive.getInstanceFrom(context).getChannelId(), ts, suffix);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", channel);
            jsonObject.put("token", token);
            jsonObject.put("objectKey", objectKey);
            jsonObject.put("presignedUrl", presignedUrl);
            jsonObject.put("md5", md5);
            jsonObject.put("uploadType", uploadType);
            jsonObject.put("sig", sig);
            jsonObject.put("ts", ts);
        } catch (JSONException e) {
            // After a JSONException the partially built body is still posted.
            AppLog.logError(TAG, e);
        }
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V3/fdsObjectUploaded",
                jsonObject.toString(), this);
    }

    @Override
    public String parse(JSONObject resp) {
        return resp.optString("resultBodyObject");
    }
}
