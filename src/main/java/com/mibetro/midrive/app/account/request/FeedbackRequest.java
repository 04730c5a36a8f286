/*
 * Sends feedback to addAccountFeedBack in two forms. App feedback sets the body's channel to the
 * app's channel id. Device feedback adds the device id, version and module, and routes the device
 * channel in one of two ways. Both forms add appType 2, the trimmed app version, the contact, an
 * empty category and the content to a token-authenticated body, and both share parse, which reads
 * the server's boolean.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class FeedbackRequest extends ApiResponseListener<Boolean> {

    public FeedbackRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    /**
     * Reads versionName for this package and keeps the text before the first '+'. For example,
     * "3.2.1+45" becomes "3.2.1", and a name without '+' is returned whole.
     */
    private String getAppVersion() {
        String version;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName.split("\\+")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, an empty version is sent and the submission goes ahead.
            version = "";
        }
        return version;
    }

    public void submitFeedback(String contact, String content) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.setChannel(MiDrive.getInstanceFrom(context).getChannelId());
        requestBody.addParam("appType", 2);
        requestBody.addParam("appVersion", getAppVersion());

        requestBody.addParam("contact", contact);
        // Category is always present, as an empty string.
        requestBody.addParam("category", "");
        requestBody.addParam("content", content);

        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V2/addAccountFeedBack",
                requestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject resp) {
        // A missing or non-boolean result reads as false.
        return resp.optBoolean("resultBodyObject", false);
    }

    public void submitDeviceFeedback(String contact, String content, Long deviceChannel, String deviceId, String deviceVersion, Integer deviceModule) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // AppUtils.isAfterThreshold picks how the device channel travels. When it returns true,
        // the value goes in a separate deviceChannel parameter; otherwise it replaces the body's
        // own channel, leaving no deviceChannel field.
        if (AppUtils.isAfterThreshold(deviceChannel)) {
            requestBody.addParam("deviceChannel", deviceChannel);
        } else {
            requestBody.setChannel(deviceChannel);
        }
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("deviceVersion", deviceVersion);
        requestBody.addParam("deviceModule", deviceModule);
        requestBody.addParam("appType", 2);
        requestBody.addParam("appVersion", getAppVersion());

        requestBody.addParam("contact", contact);
        requestBody.addParam("category", "");
        requestBody.addParam("content", content);

        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V2/addAccountFeedBack",
                requestBody.toString(), this);
    }
}
