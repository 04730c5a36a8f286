/*
 * Queries one page of the signed-in user's videos from the recorder service's getUserVideoList
 * endpoint and returns them as a list. Unlike the picture query, the parameters go in a flat map
 * from genParasMap, with no type filter. The shorter overloads fill in lastId 0 and
 * DEFAULT_PAGE_SIZE, and parseResult copies the parsed resultBodyObject array into an ArrayList
 * for the handler.
 */
package com.mibetro.midrive.app.interactor.carcorderApi;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.CarcorderserviceUserVideo;
import com.mibetro.midrive.app.service.LoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiGetUserVideoList extends BaseHttpInteractor<List<CarcorderserviceUserVideo>> {

    public static final int DEFAULT_PAGE_SIZE = 20;

    public ApiGetUserVideoList(Context context, ResponseHandler<List<CarcorderserviceUserVideo>> responseHandler) {
        super(context, responseHandler);
    }

    /**
     * Requests the first page, equivalent to query(0, 20).
     */
    public void query() {
        query(0, DEFAULT_PAGE_SIZE);
    }

    public void query(long lastId) {
        query(lastId, DEFAULT_PAGE_SIZE);
    }

    /**
     * Later pages pass a lastId. Both numbers are sent as decimal strings, so query(57, 10) sends
     * lastId "57" and size "10". sort is always "3".
     */
    public void query(long lastId, int size) {
        LoginManager loginManager = LoginManager.getInstance();
        Map<String, String> parasMap = genParasMap();
        // A UserToken must already be held by LoginManager, because its token is read without a
        // check.
        parasMap.put("token", loginManager.getUserToken().getToken());
        parasMap.put("lastId", String.valueOf(lastId));
        parasMap.put("size", String.valueOf(size));
        parasMap.put("sort", "3");
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/carcorderApi/getUserVideoList", parasMap, this);
    }

    @Override
    public List<CarcorderserviceUserVideo> parseResult(JSONObject jsonObject) {
        return new ArrayList<>(JSONArray.parseArray(jsonObject.optString("resultBodyObject"), CarcorderserviceUserVideo.class));
    }

}
