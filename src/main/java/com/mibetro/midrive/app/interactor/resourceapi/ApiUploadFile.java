/*
 * Uploads one file as a form request to Constants.API_RESOURCE_UPLOAD with the user's token and
 * type "1". The reply's resultBodyObject string goes to the handler.
 */
package com.mibetro.midrive.app.interactor.resourceapi;

import android.content.Context;

import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.service.LoginManager;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class ApiUploadFile extends BaseHttpInteractor<String> {

    public ApiUploadFile(Context context, ResponseHandler<String> handler) {
        super(context, handler);
    }

    public void upload(File file) {
        Map<String, String> parasMap = genParasMap();
        parasMap.put("token", LoginManager.getInstance().getUserToken().getToken());
        // Type "1" distinguishes this upload from the log upload, which posts to the same URL with
        // type "5".
        parasMap.put("type", "1");
        getNetService().httpForm(Constants.API_RESOURCE_UPLOAD, parasMap, file, this);
    }

    @Override
    public String parseResult(JSONObject response) {
        return response.optString("resultBodyObject");
    }
}
