/*
 * Fetches the most recent trip for a device and stores it locally. The device id given to
 * requestLastTrip is kept in a field so parse can stamp it onto the decoded trip before saving.
 * The listener gets what saveLastTrip returns.
 */
package com.mibetro.electricscooter.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.DBLastTrip;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class LastTripService extends ApiResponseListener<DBLastTrip> {
  /**
   * Written by requestLastTrip and read in parse, so a stored trip is tagged with the id of the
   * latest request made on this instance.
   */
  private String deviceId;

  public LastTripService(Context context, ResponseListener<DBLastTrip> responseListener) {
    super(context, responseListener);
  }

  public void requestLastTrip(String deviceId) {
    this.deviceId = deviceId;
    TokenRequestBody requestBody = new TokenRequestBody(context);
    requestBody.addParam("deviceId", deviceId);
    getDefaultOptions().postBody(configProvider.getBaseUrl() + "/accountApi/V2/getLastTripForHomepage",
        requestBody.toString(), this);
  }

  @Override
  public DBLastTrip parse(JSONObject jbody) {
    DBLastTrip lastTrip = JSON.parseObject(jbody.optString("resultBodyObject"), DBLastTrip.class);
    // A result that decodes to null skips the save and gives the listener null.
    if (lastTrip == null) {
      return null;
    }
    // The device id is not taken from the reply; it is filled in from the request before storing.
    lastTrip.setDeviceId(deviceId);
    return DbManager.getInstance(context).saveLastTrip(lastTrip);
  }
}
