/*
 * Fetches a device's patch SIM traffic data and replaces the stored copy. The search method
 * remembers the device id and posts it. parse reads a DevicePatchSimFlow from resultBodyObject,
 * and when its SIM data list is non-empty it clears the device's plain usage records and saves the
 * list together with the flow's SIM type, returning DeviceRepository's result.
 */
package com.mibetro.smartmirror.network.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.smartmirror.model.DBDevicePatchSimTrafficUsage;
import com.mibetro.smartmirror.model.DevicePatchSimFlow;

import java.util.List;

import org.json.JSONObject;

import static com.mibetro.smartmirror.constants.ApiPaths.UNICOM_SIM_SEARCH_PATH;

public class UnicomSimTrafficService extends ApiResponseListener<List<DBDevicePatchSimTrafficUsage>> {

    private String deviceId;

    public UnicomSimTrafficService(Context context, ResponseListener<List<DBDevicePatchSimTrafficUsage>> listener) {
        super(context, listener);
    }

    public void searchUnicomSimTraffic(String deviceId) {
        // parse reads this field to choose which device's records to clear and save, so it must
        // still hold the same id when the reply arrives, which means one request at a time per
        // instance.
        this.deviceId = deviceId;
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + UNICOM_SIM_SEARCH_PATH, requestBody.toString(), this);
    }

    @Override
    public List<DBDevicePatchSimTrafficUsage> parse(JSONObject response) {
        DevicePatchSimFlow devicePatchSimFlow = JSON.parseObject(response.optString("resultBodyObject"), DevicePatchSimFlow.class);
        // A null flow or a null or empty SIM data list falls through to return null and leaves
        // stored records unchanged.
        if (devicePatchSimFlow != null) {
            List<DBDevicePatchSimTrafficUsage> simTrafficUsageList = devicePatchSimFlow.getSimDatas();
            if (simTrafficUsageList != null && simTrafficUsageList.size() > 0) {
                // This clears the plain usage records, the kind SimHomestreamService saves, before
                // the patch records are written, so each of the two services clears the records
                // the other one writes.
                DeviceRepository.getInstance(context).deleteDeviceSimTrafficUsages(deviceId);
                return DeviceRepository.getInstance(context).saveDevicePatchSimTrafficUsages(simTrafficUsageList, deviceId, devicePatchSimFlow.getSimType());
            }
        }
        return null;
    }
}
