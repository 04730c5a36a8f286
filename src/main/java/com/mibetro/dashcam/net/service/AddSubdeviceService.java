/*
 * Registers a subdevice with a list of tire pressure sensor properties under an offline device id,
 * then stores the server's returned copy locally. addSubdevice posts type, offlineDeviceId and
 * content with this object as the response listener. parse decodes resultBodyObject into a
 * SubDevice and saves it through DeviceDbService before returning it, so the local database is
 * written only from a non-empty reply.
 */
package com.mibetro.dashcam.net.service;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.model.TirePressureSensorProperty;
import com.mibetro.dashcam.util.JsonUtil;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.List;

import org.json.JSONObject;

public class AddSubdeviceService extends ApiResponseListener<SubDevice> {

    public AddSubdeviceService(Context context, ResponseListener<SubDevice> callback) {
        super(context, callback);
    }

    public void addSubdevice(Integer type, String offlineDeviceId, List<TirePressureSensorProperty> content) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("subdeviceType", type);
        requestBody.addParam("offlineDeviceId", offlineDeviceId);
        requestBody.addParam("content", content);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/dashcamApi/addSubdevice",
                requestBody.toString(),
                this);
    }

    @Override
    public SubDevice parse(JSONObject jsonObject) {
        String result = jsonObject.optString("resultBodyObject");
        // optString returns an empty string when the key is absent, which skips the save and gives
        // null, so callers must handle a null SubDevice.
        if (!TextUtils.isEmpty(result)) {
            SubDevice subDevice = JsonUtil.fromJson(result, SubDevice.class);
            DeviceDbService.getInstance(context).saveSubDevice(subDevice);
            return subDevice;
        }
        return null;
    }
}
