/*
 * Deletes a subdevice on the server and, once the server confirms, removes the same record from
 * the local database. deleteSubdevice stores its argument in a field before posting, because parse
 * needs that object to delete it locally.
 */
package com.mibetro.dashcam.net.service;

import android.content.Context;

import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class DeleteSubdeviceService extends ApiResponseListener<Boolean> {
    /**
     * This field is shared between deleteSubdevice and parse. Keep one request at a time per
     * instance, because a second call replaces the field before the first reply is parsed.
     */
    private SubDevice subDevice;

    public DeleteSubdeviceService(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void deleteSubdevice(SubDevice subDevice) {
        this.subDevice = subDevice;
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("subdeviceId", subDevice.getId());
        requestBody.addParam("offlineDeviceId", subDevice.getOfflineDeviceId());
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/dashcamApi/deleteSubdevice",
                requestBody.toString(),
                this);
    }

    @Override
    public Boolean parse(JSONObject jsonObject) {
        // A false or missing result leaves the local record untouched and reports false.
        if (jsonObject.optBoolean("resultBodyObject")) {
            DeviceDbService.getInstance(context).deleteSubDevice(subDevice);
            return true;
        }
        return false;
    }
}
