/*
 * Unbinds a device from the logged-in account, sending a security code along with the device ID.
 * Success is judged from the response body. Only a detail with a non-empty device ID counts as
 * success, and only then is that device removed from DataCache.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.DBDeviceDetail;
import com.mibetro.midrive.app.service.DataCache;
import com.mibetro.midrive.app.service.LoginManager;

import java.util.Map;

import org.json.JSONObject;

public class ApiDebindCarDevice extends BaseHttpInteractor<Boolean> {

    private String deviceId;

    public ApiDebindCarDevice(Context context, ResponseHandler<Boolean> responseHandler) {
        super(context,responseHandler);
    }

    @Override
    public Boolean parseResult(JSONObject result) {

        DBDeviceDetail detail = JSON.parseObject(result.optString("resultBodyObject"),DBDeviceDetail.class);

        // A missing body, or a detail whose device ID is null or empty, yields false and leaves
        // the cache untouched. For example, a body of {} gives false.
        if(null != detail && !TextUtils.isEmpty(detail.getDeviceID())){

            DataCache.getInstance(mContext).removeDevice(detail);

            return true;

        }

        return false;

    }

    public void debind(String deviceID,String code) {

        deviceId = deviceID;

        LoginManager loginManager = LoginManager.getInstance();

        Map<String,String> paras = genParasMap();
        // The token is read from LoginManager at call time, so debind must only run after login.
        paras.put("token",loginManager.getUserToken().getToken());
        paras.put("deviceID",deviceID);
        paras.put("securityCode",code);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN+"/accountApi/debindCarDevice",paras,this);
    }
}
