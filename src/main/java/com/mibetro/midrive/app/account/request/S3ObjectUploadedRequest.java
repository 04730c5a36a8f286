/*
 * Reports an uploaded object to the server. reportObjectUploaded signs the user token plus channel
 * id with an adjusted timestamp. It then posts the object key, presigned URL, md5 and upload type
 * together with channel, token, sig and ts. parse returns resultBodyObject as text. The signing is
 * the same as in UploadAvatarS3TokenRequest.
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

public class S3ObjectUploadedRequest extends ApiResponseListener<String> {
    private static final String TAG = "S3ObjectUploadedRequest";


    public S3ObjectUploadedRequest(Context context, ResponseListener<String> responseListener) {
        super(context, responseListener);
    }

    public void reportObjectUploaded(String objectKey, String presignedUrl, String md5, int type) {
        long chanel = MiDrive.getInstanceFrom(context).getChannelId();
        // A user token must exist here. If getUserToken() returns null, this line throws before
        // anything is sent.
        String token = LoginManager.getInstance().getUserToken().getToken();
        long curTs = System.currentTimeMillis() - TimeConstants.timeOffset;
        MibetroKeyUtils mibetroKeyUtils = new MibetroKeyUtils();
        // The signed text is the token followed by the channel id in decimal, so token "abc" and
        // channel 7 give "abc7". The object key, URL and md5 are not part of it.
        String signature = mibetroKeyUtils.signWithSuffix(MiDrive.getInstanceFrom(context).getChannelId(), curTs, token + chanel);


        JSONObject object = new JSONObject();
        try {
            object.put("channel", chanel);
            object.put("token", token);
            object.put("objectKey", objectKey);
            object.put("presignedUrl", presignedUrl);
            object.put("md5", md5);
            object.put("uploadType", type);
            object.put("sig", signature);
            // This is the same curTs that was signed above. A fresh timestamp here would no longer
            // match the signature.
            object.put("ts", curTs);
        } catch (JSONException e) {
            // A JSON error is only logged, and the post still goes out with the fields set so far.
            AppLog.logError(TAG, e);
        }
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V3/s3ObjectUploaded",
                object.toString(), this);
    }

    @Override
    public String parse(JSONObject json) {
        return json.optString("resultBodyObject");
    }
}
