/*
 * Uploads a log file through the same form endpoint as ApiUploadFile, tagging it with type "5" and
 * tag "android-log". The reply's resultBodyObject string goes to the handler.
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

public class ApiUploadLogFile extends BaseHttpInteractor<String> {

    public ApiUploadLogFile(Context context, ResponseHandler<String> handler) {
        super(context, handler);
    }

    /**
     * Requires a logged-in user; the token is read from LoginManager with no null check.
     */
    public void uploadLogfile(File file) {
        Map<String, String> parasMap = genParasMap();
        parasMap.put("token", LoginManager.getInstance().getUserToken().getToken());
        parasMap.put("type", "5");
        parasMap.put("tag", "android-log");
        getNetService().httpForm(Constants.API_RESOURCE_UPLOAD, parasMap, file, this);
    }

    /**
     * Returns an empty string when resultBodyObject is absent.
     */
    @Override
    public String parseResult(JSONObject response) {
        return response.optString("resultBodyObject");
    }
}
