/*
 * Fetches the complete user profile for a given token. The parsed result goes through the shared
 * DataCache, so the handler receives whatever the cache returns after its update, not the freshly
 * parsed object.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.service.DataCache;

import java.util.Map;

import org.json.JSONObject;

public class ApiAllUserInfo  extends BaseHttpInteractor<AllUserInfo> {
    public ApiAllUserInfo(Context context, ResponseHandler<AllUserInfo> responseHandler) {
        super(context,responseHandler);
    }

    @Override
    public AllUserInfo parseResult(JSONObject result) {

        // The payload sits as a JSON string under resultBodyObject, and fastjson maps it onto the
        // AllUserInfo fields.
        AllUserInfo rsp = JSON.parseObject(result.optString("resultBodyObject"),AllUserInfo.class);


        // The handler gets the value that updateAllUserInfo returns, so any change the cache makes
        // reaches the caller.
        return DataCache.getInstance(mContext).updateAllUserInfo(rsp);

    }

    public void request(String token) {

        Map<String,String> paras = genParasMap();
        paras.put("token",token);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN+"/accountApi/getAllUserInfo",paras,this);
    }
}
