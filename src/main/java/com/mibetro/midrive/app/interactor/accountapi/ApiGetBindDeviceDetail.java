/*
 * Queries the full detail of one bound device for the logged-in user. The parsed DeviceWholeDetail
 * is passed through DataCache, and the return value of updateDeviceWholeDetail is what the handler
 * gets. The token is read from LoginManager, so a logged-in token must exist before query is
 * called.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.DeviceWholeDetail;
import com.mibetro.midrive.app.service.DataCache;
import com.mibetro.midrive.app.service.LoginManager;

import java.util.Map;

import org.json.JSONObject;

public class ApiGetBindDeviceDetail extends BaseHttpInteractor<DeviceWholeDetail> {
    public ApiGetBindDeviceDetail(Context context, ResponseHandler<DeviceWholeDetail> responseHandler) {
        super(context,responseHandler);
    }

    @Override
    public DeviceWholeDetail parseResult(JSONObject result) {

        DeviceWholeDetail deviceWholeDetail = JSON.parseObject(result.optString("resultBodyObject"),
                DeviceWholeDetail.class);
        return  DataCache.getInstance(mContext).updateDeviceWholeDetail(deviceWholeDetail);

    }

    public void query(String deviceId) {//获得token

        Map<String,String> paras = genParasMap();
        LoginManager loginManager = LoginManager.getInstance();
        paras.put("token",loginManager.getUserToken().getToken());
        // The key is deviceID with a capital ID, the same as in the bind and unbind calls. The
        // last-trip call sends deviceId instead.
        paras.put("deviceID",deviceId);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN+"/accountApi/getBindDeviceDetail",paras,this);
    }
}
