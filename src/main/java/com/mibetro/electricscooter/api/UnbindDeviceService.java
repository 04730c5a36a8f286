/*
 * Asks the server to unbind a device from the current account and reports the outcome as a
 * Boolean. An optional flag is passed through when supplied.
 */
package com.mibetro.electricscooter.api;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class UnbindDeviceService extends ApiResponseListener<Boolean> {

  public UnbindDeviceService(Context context, ResponseListener<Boolean> listener) {
    super(context, listener);
  }

  public void unbindDevice(String deviceId, Boolean deviceUnknown) {
    TokenRequestBody requestBody = new TokenRequestBody(context);
    requestBody.addParam("deviceId", deviceId);
    // The flag is sent only when given; null leaves the key out of the request entirely.
    if (deviceUnknown != null) {
      requestBody.addParam("deviceUnkown", deviceUnknown);
    }
    getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/userDebind", requestBody.toString(), this);
  }

  @Override
  public Boolean parse(JSONObject jbody) {
    // optBoolean yields false for a missing or non-boolean result, so the listener then sees
    // failure.
    return jbody.optBoolean("resultBodyObject");
  }
}
