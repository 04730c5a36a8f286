/*
 * Loads every device bound to the token's account and replaces the cached device list with it. It
 * then returns the cache's list rather than the parsed one, so the handler and the cache agree.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.DBDevice;
import com.mibetro.midrive.app.service.DataCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiGetBindDeviceList extends BaseHttpInteractor<List<DBDevice>> {
    public ApiGetBindDeviceList(Context context, ResponseHandler<List<DBDevice>> responseHandler) {
        super(context,responseHandler);
    }

    @Override
    public List<DBDevice> parseResult(JSONObject result) {

        // Copying into a new ArrayList hands the cache a list owned by this call, separate from
        // the one fastjson built.
        List<DBDevice> deviceList = new ArrayList<DBDevice>(JSONArray.parseArray(result.optString("resultBodyObject"), DBDevice.class));

        DataCache.getInstance(mContext).updateDeviceList(deviceList);

        // Reading back from the cache means the handler sees the list exactly as the cache holds
        // it after the update.
        return DataCache.getInstance(mContext).getDeviceList();

    }

    public void query(String token) {

        Map<String,String> paras = genParasMap();
        paras.put("token",token);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN+"/accountApi/getBindDeviceList",paras,this);
    }
}
