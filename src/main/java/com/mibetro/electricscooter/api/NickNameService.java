/*
 * Sends a new nickname for a device to the server and reports whether it was accepted as a
 * Boolean.
 */
package com.mibetro.electricscooter.api;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class NickNameService extends ApiResponseListener<Boolean> {

  public NickNameService(Context context, ResponseListener<Boolean> listener) {
    super(context, listener);
  }

  public void updateNickName(String deviceId, String nickName) {
    TokenRequestBody requestBody = new TokenRequestBody(context);
    requestBody.addParam("deviceId", deviceId);
    requestBody.addParam("nickName", nickName);
    getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/nickNameUpdate", requestBody.toString(), this);
  }

  @Override
  public Boolean parse(JSONObject jbody) {
    // optBoolean yields false when resultBodyObject is missing or is not a boolean, so an
    // unexpected reply reads as failure.
    return jbody.optBoolean("resultBodyObject");
  }
}
