/*
 * Fetches a device's SIM traffic usage list and replaces the stored copy. searchSimHomestream
 * remembers the device id and posts it. parse reads the list from resultBodyObject, and when the
 * list is non-empty it clears the device's patch usage records and saves the new list under the
 * remembered id, returning what DeviceRepository saved.
 */
package com.mibetro.smartmirror.network.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.smartmirror.model.DBDeviceSimTrafficUsage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import static com.mibetro.smartmirror.constants.ApiPaths.SIM_HOMESTREAM_SEARCH_PATH;

public class SimHomestreamService extends ApiResponseListener<List<DBDeviceSimTrafficUsage>> {

    private String deviceId;

    public SimHomestreamService(Context context, ResponseListener<List<DBDeviceSimTrafficUsage>> listener) {
        super(context, listener);
    }

    public void searchSimHomestream(String deviceId) {
        // parse uses this field both to clear and to save records, so a second call made before
        // the first reply arrives would file that reply under the newer id.
        this.deviceId = deviceId;
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + SIM_HOMESTREAM_SEARCH_PATH, requestBody.toString(), this);
    }

    @Override
    public List<DBDeviceSimTrafficUsage> parse(JSONObject response) {
        List<DBDeviceSimTrafficUsage> parsed = JSON.parseArray(response.optString("resultBodyObject"), DBDeviceSimTrafficUsage.class);
        // A null parse result becomes an empty list, so the size check below covers missing data.
        // Copying into a new ArrayList guarantees the list handed to the repository is modifiable.
        List<DBDeviceSimTrafficUsage> simTrafficUsageList = parsed != null ? new ArrayList<>(parsed) : new ArrayList<DBDeviceSimTrafficUsage>();
        if (simTrafficUsageList.size() > 0) {
            // This removes the patch usage records, the kind the other SIM service in this package
            // saves, before saving the plain usage list, so each of the two services clears the
            // records the other one writes.
            DeviceRepository.getInstance(context).deleteDevicePatchSimTrafficUsage(deviceId);
            return DeviceRepository.getInstance(context).saveDeviceSimTrafficUsages(simTrafficUsageList, deviceId);
        }
        // An empty or missing list returns null and leaves the stored records untouched.
        return null;
    }
}
