/*
 * Looks up SIM information for a device and stores the first entry of the returned list through
 * DbManager. The listener gets the saved value, or null when nothing usable came back.
 */
package com.mibetro.electricscooter.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.DBDeviceSimInfo;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.List;

import org.json.JSONObject;

public class SimInfoService extends ApiResponseListener<DBDeviceSimInfo> {

  /**
   * Initialized after the super constructor returns, so it uses the inherited context.
   */
  private DbManager deviceManager = DbManager.getInstance(context);

  public SimInfoService(Context context, ResponseListener<DBDeviceSimInfo> listener) {
    super(context, listener);
  }

  public void requestSimInfo(String deviceId) {
    TokenRequestBody requestBody = new TokenRequestBody(context);
    requestBody.addParam("deviceId", deviceId);
    getDefaultOptions().postBody(configProvider.getBaseUrl() + "/mobiledataApi/simHomestreamSearch",
        requestBody.toString(), this);
  }

  @Override
  public DBDeviceSimInfo parse(JSONObject jbody) {
    List<DBDeviceSimInfo> simInfos = JSON.parseArray(jbody.optString("resultBodyObject"), DBDeviceSimInfo.class);
    // Only the first entry is used, and only if it has a non-empty device id. A null array, an
    // empty list or a null or blank id gives the listener null without saving.
    if (simInfos != null && simInfos.size() > 0 && !TextUtils.isEmpty(simInfos.get(0).getDeviceId())) {
      return deviceManager.saveSimInfo(simInfos.get(0));
    }
    return null;
  }
}
