/*
 * Asks the server for websocket access details for a device and returns them as a
 * SocketAccessInfo. The returned details carry the id that was requested. The id is kept in a
 * field between the request and the reply.
 */
package com.mibetro.electricscooter.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.socket.model.SocketAccessInfo;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class SocketAddressService extends ApiResponseListener<SocketAccessInfo> {

    /**
     * Remembered by requestSocketAddress so parse can stamp the reply; a later request on the same
     * instance replaces it.
     */
    private String deviceId;
	public SocketAddressService(Context context, ResponseListener<SocketAccessInfo> responseListener) {
		super(context, responseListener);
	}

    public String getDeviceId() {
        return deviceId;
    }

    public void requestSocketAddress(String deviceId) {
        this.deviceId = deviceId;
		TokenRequestBody requestBody = new TokenRequestBody(context);
		requestBody.addParam("deviceId", deviceId);
		getDefaultOptions().postBody(configProvider.getBaseUrl() + "/cardeviceApi/getWebsocketAddressForApp",
				requestBody.toString(), this);
	}

	@Override
	public SocketAccessInfo parse(JSONObject jbody) {
        SocketAccessInfo item = JSON.parseObject(jbody.optString("resultBodyObject"), SocketAccessInfo.class);
        // The device id attached to the result is the requested one, not one read from the reply.
        item.setDeviceId(getDeviceId());
		return item;
	}
}
