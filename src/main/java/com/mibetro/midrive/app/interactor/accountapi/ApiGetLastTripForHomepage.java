/*
 * Fetches the most recent trip of one device for the home page. The device ID given to query is
 * kept in a field. It is stamped onto the parsed trip before the trip is stored through DataCache,
 * so the cached trip is tied to the device that was asked for.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.smartmirror.model.DBLastTrip;
import com.mibetro.midrive.app.service.DataCache;
import com.mibetro.midrive.app.service.LoginManager;

import java.util.Map;

import org.json.JSONObject;

public class ApiGetLastTripForHomepage extends BaseHttpInteractor<DBLastTrip> {
    /**
     * Set by query and read back in parseResult. A second query on the same instance before the
     * first response arrives overwrites it, so the first trip would be stamped with the second ID.
     */
    private String deviceId;

    public ApiGetLastTripForHomepage(Context context, ResponseHandler<DBLastTrip> responseHandler) {
        super(context,responseHandler);
    }

    @Override
    public DBLastTrip parseResult(JSONObject result) {
        DBLastTrip response = JSON.parseObject(result.optString("resultBodyObject"),DBLastTrip.class);
        // A null parse result returns null without touching the cache.
        if (response == null) {
            return null;
        }
        response.setDeviceId(deviceId);
        return DataCache.getInstance(mContext).updateLastTrip(response);
    }

    public void query(String deviceId) {//获得token

        this.deviceId = deviceId;
        Map<String,String> paras = genParasMap();
        paras.put("token",LoginManager.getInstance().getUserToken().getToken());
        paras.put("deviceId",deviceId);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN+"/accountApi/getLastTripForHomepage",paras,this);
    }
}
