/*
 * Requests a device's online status, decodes it as DBDeviceSecurityInfo and stores it via
 * DbManager. The listener receives the value returned by saveSecurityInfo.
 */
package com.mibetro.electricscooter.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.DBDeviceSecurityInfo;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class DeviceOnlineStatusService extends ApiResponseListener<DBDeviceSecurityInfo> {

  public DeviceOnlineStatusService(Context context, ResponseListener<DBDeviceSecurityInfo> listener) {
    super(context, listener);
  }

  public void requestOnlineStatus(String deviceId) {
    TokenRequestBody requestBody = new TokenRequestBody(context);
    requestBody.addParam("deviceId", deviceId);
    getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/getDeviceOnlineStatus",
        requestBody.toString(), this);
  }

  @Override
  public DBDeviceSecurityInfo parse(JSONObject jbody) {
    DBDeviceSecurityInfo deviceSecurityInfo = JSON.parseObject(jbody.optString("resultBodyObject"), DBDeviceSecurityInfo.class);
    // The manager is looked up on each parse with the inherited context instead of being cached in
    // a field.
    return DbManager.getInstance(context).saveSecurityInfo(deviceSecurityInfo);
  }
}
