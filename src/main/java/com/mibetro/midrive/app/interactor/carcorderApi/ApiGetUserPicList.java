/*
 * Queries one page of the signed-in user's pictures of a given picType from the recorder service
 * and returns them as a list. Unlike the map-based requests, query builds the JSON body by hand so
 * picType can sit inside a nested _CarcorderserviceUserPic object, then posts its string form.
 * Paging uses lastId and size, and the shorter overloads default these to 0 and DEFAULT_PAGE_SIZE.
 */
package com.mibetro.midrive.app.interactor.carcorderApi;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.CarcorderserviceUserPic;
import com.mibetro.midrive.app.service.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetUserPicList extends BaseHttpInteractor<List<CarcorderserviceUserPic>> {

    public static final int DEFAULT_PAGE_SIZE = 20;

    public ApiGetUserPicList(Context context, ResponseHandler<List<CarcorderserviceUserPic>> responseHandler) {
        super(context, responseHandler);
    }

    /**
     * Requests the first page, with lastId 0 and 20 items.
     */
    public void query(int picType) {
        query(picType, 0, DEFAULT_PAGE_SIZE);
    }

    public void query(int picType, long lastId) {
        query(picType, lastId, DEFAULT_PAGE_SIZE);
    }

    /**
     * With picType 1, lastId 57 and size 20, the body becomes
     * {"token":…,"lastId":"57","size":"20","sort":"3","_CarcorderserviceUserPic":{"picType":1}}.
     * lastId and size are sent as strings, while picType stays a number.
     */
    public void query(int picType, long lastId, int size) {
        LoginManager loginManager = LoginManager.getInstance();
        JSONObject jo = new JSONObject();
        try {
            // Requires LoginManager to already hold a UserToken, because its token is read without
            // a check.
            jo.put("token", loginManager.getUserToken().getToken());
            jo.put("lastId", String.valueOf(lastId));
            jo.put("size", String.valueOf(size));
            jo.put("sort", "3");
            JSONObject picData = new JSONObject();
            picData.put("picType", picType);
            jo.put("_CarcorderserviceUserPic", picData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This httpPostJson overload takes the serialised body string rather than a parameter map.
        // genParasMap is never called here, so its common fields are not part of jo.
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/carcorderApi/getUserPicList", jo.toString(), this);
    }

    @Override
    public List<CarcorderserviceUserPic> parseResult(JSONObject jsonObject) {
        // The list fastjson returns is copied into a new ArrayList before it reaches the handler.
        return new ArrayList<>(JSONArray.parseArray(jsonObject.optString("resultBodyObject"), CarcorderserviceUserPic.class));
    }

}
