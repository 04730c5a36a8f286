/*
 * Uploads a file as a form to the configured resource host, with the login token and a type header
 * of 1. The resultBodyObject string from the reply is handed back.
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

public class FileUploadRequest extends ApiResponseListener<String> {
    public FileUploadRequest(Context context, ResponseListener<String> listener) {
        super(context, listener);
    }

    public void uploadFile(File file) {
        Map<String, String> headers = getHeaders();
        // The token is read from LoginManager when uploadFile runs, and it and the type are put
        // into the map returned by getHeaders before the upload.
        headers.put("token", LoginManager.getInstance().getUserToken().getToken());
        headers.put("type", "1");
        AppConfigs.Interfaces interfaceConfigs = AppConfigManager.getInstance().getAppConfigs().interfaces;
        // The URL uses the resource host from the app's interface configuration, not
        // AppConfigManager.getHost as the other requests do.
        getDefaultOptions().uploadForm(interfaceConfigs.resource + "/resourceApi/uploadFile", headers, file, this);
    }

    @Override
    public String parse(JSONObject obj) {
        return obj.optString("resultBodyObject");
    }
}
