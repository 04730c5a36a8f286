/*
 * Requests a device's brief detail, decodes it into a DBDeviceDetail and stores it through the
 * DbManager singleton. The listener receives what the save call returns.
 */
package com.mibetro.electricscooter.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.DBDeviceDetail;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class DeviceBriefService extends ApiResponseListener<DBDeviceDetail> {

  /**
   * Field initializers run after the super constructor returns, so this reads the inherited
   * context after the base class has received the one passed in.
   */
  private DbManager deviceManager = DbManager.getInstance(context);

  public DeviceBriefService(Context context, ResponseListener<DBDeviceDetail> listener) {
    super(context, listener);
  }

  public void requestDeviceBrief(String deviceId) {
    TokenRequestBody requestBody = new TokenRequestBody(context);
    // This endpoint takes the key deviceID with upper-case ID, unlike the deviceId key used by
    // several other requests.
    requestBody.addParam("deviceID", deviceId);
    getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/getEscooterBrief",
        requestBody.toString(), this);
  }

  @Override
  public DBDeviceDetail parse(JSONObject jbody) {
    DBDeviceDetail deviceDetail = JSON.parseObject(jbody.optString("resultBodyObject"), DBDeviceDetail.class);
    // The listener gets whatever saveDeviceDetail returns, not the decoded object directly.
    return deviceManager.saveDeviceDetail(deviceDetail);
  }
}
