/*
 * Binds a device ID to the account identified by the given token, then records the device detail
 * from the response in DataCache. The handler receives the DBDevice produced by the cache's
 * addDevice, not the parsed DBDeviceDetail itself.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.DBDevice;
import com.mibetro.midrive.app.model.DBDeviceDetail;
import com.mibetro.midrive.app.service.DataCache;

import java.util.Map;

import org.json.JSONObject;

public class ApiBindCarDevice extends BaseHttpInteractor<DBDevice> {
    public ApiBindCarDevice(Context context, ResponseHandler<DBDevice> responseHandler) {
        super(context,responseHandler);
    }

    @Override
    public DBDevice parseResult(JSONObject result) {

        // The body is parsed as the fuller DBDeviceDetail, and addDevice turns it into the
        // DBDevice that the generic type promises.
        DBDeviceDetail detail = JSON.parseObject(result.optString("resultBodyObject"),DBDeviceDetail.class);

        return DataCache.getInstance(mContext).addDevice(detail);

    }

    public void request(String token,String deviceID) {

        Map<String,String> paras = genParasMap();
        paras.put("token",token);
        paras.put("deviceID",deviceID);
        // The caller supplies the token here, while the unbind request reads it from LoginManager.
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN+"/accountApi/bindCarDevice",paras,this);
    }
}
