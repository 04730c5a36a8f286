/*
 * Updates an existing subdevice and mirrors the server's copy locally. updateSubdevice posts
 * subdeviceId, subdeviceType, offlineDeviceId and the tire pressure sensor content with this
 * object as the response listener. parse decodes resultBodyObject with JsonUtil, saves it through
 * DeviceDbService and returns it.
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

public class UpdateSubdeviceService extends ApiResponseListener<SubDevice> {

    public UpdateSubdeviceService(Context context, ResponseListener<SubDevice> callback) {
        super(context, callback);
    }

    /**
     * Every field is sent on each call, so callers supply type, offline device id and content
     * along with the id.
     */
    public void updateSubdevice(Long subdeviceId, Integer subdeviceType, String offlineDeviceId, List<TirePressureSensorProperty> content) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("subdeviceId", subdeviceId);
        requestBody.addParam("subdeviceType", subdeviceType);
        requestBody.addParam("offlineDeviceId", offlineDeviceId);
        requestBody.addParam("content", content);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/dashcamApi/updateSubdevice",
                requestBody.toString(),
                this);
    }

    @Override
    public SubDevice parse(JSONObject jsonObject) {
        String result = jsonObject.optString("resultBodyObject");
        // An empty reply saves nothing and returns null. Otherwise the object decoded from the
        // reply, not the arguments sent, is saved and returned, so the local record follows
        // whatever the server returned.
        if (!TextUtils.isEmpty(result)) {
            SubDevice subDevice = JsonUtil.fromJson(result, SubDevice.class);
            DeviceDbService.getInstance(context).saveSubDevice(subDevice);
            return subDevice;
        }
        return null;
    }
}
