/*
 * Deletes one of the user's stored files through the resource API. deletePic and deleteVideo
 * choose a type code, and delete posts the token, that code and the file name as key. The reply's
 * resultBodyObject is read as a boolean.
 */
package com.mibetro.midrive.app.interactor.resourceapi;

import android.content.Context;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.service.LoginManager;

import java.util.Map;

import org.json.JSONObject;

public class ApiDeleteUserResource extends BaseHttpInteractor<Boolean> {

    public ApiDeleteUserResource(Context context, ResponseHandler<Boolean> handler) {
        super(context, handler);
    }

    /**
     * Pictures use type 1 and videos type 2; delete itself accepts any int and sends it unchanged.
     */
    public void deletePic(String fileName) {
        delete(1, fileName);
    }

    public void deleteVideo(String fileName) {
        delete(2, fileName);
    }

    public void delete(int type, String fileName) {
        LoginManager loginManager = LoginManager.getInstance();
        Map<String, String> parasMap = genParasMap();
        parasMap.put("token", loginManager.getUserToken().getToken());
        // The int is turned into a string by concatenation, e.g. 2 becomes "2".
        parasMap.put("type", "" + type);
        parasMap.put("key", fileName);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/qiniuApi/deleteUserResource", parasMap, this);
    }

    /**
     * optBoolean returns false for a missing or non-boolean resultBodyObject.
     */
    @Override
    public Boolean parseResult(JSONObject response) {
        Boolean b;
        try {
            b = response.optBoolean("resultBodyObject");
        } catch (Exception e) {
            b = false;
        }
        return b;
    }
}
