/*
 * Uploads a log file to the same resource upload endpoint that file uploads use, with the login
 * token in the headers, and returns the reply's resultBodyObject string.
 */
package com.mibetro.midrive.app.request.resource;

import android.content.Context;

import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class LogUploadRequest extends ApiResponseListener<String> {
    public LogUploadRequest(Context context, ResponseListener<String> listener) {
        super(context, listener);
    }

    public void uploadLog(File log) {
        Map<String, String> headers = getHeaders();
        headers.put("token", LoginManager.getInstance().getUserToken().getToken());
        // The type 5 and tag android-log headers are what set a log apart from an ordinary file
        // upload, which sends type 1 and no tag.
        headers.put("type", "5");
        headers.put("tag", "android-log");
        AppConfigs.Interfaces interfaceConfigs = AppConfigManager.getInstance().getAppConfigs().interfaces;
        // The host comes from the interface configuration's resource entry, read at call time, so
        // configuration changes apply to the next upload.
        getDefaultOptions().uploadForm(interfaceConfigs.resource + "/resourceApi/uploadFile", headers, log, this);
    }

    @Override
    public String parse(JSONObject obj) {
        return obj.optString("resultBodyObject");
    }
}
