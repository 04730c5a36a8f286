/*
 * Checks the cloud for newer firmware for one device and caches the answer in the local database.
 * checkNewRom first returns the stored result if its queryTime is under five seconds old;
 * otherwise it posts the device's version details. parse tags the reply with the remembered
 * deviceId, saves it and returns the saved object. deviceId is kept in a field from the request
 * until parse runs, so one instance should handle only one check at a time.
 */
package com.mibetro.airpurifier.ota;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.airpurifier.util.AirPurifierUtils;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class CheckNewRomRequest extends ApiResponseListener<DBDeviceOtaInfo> {

    private DatabaseService deviceManager;
    /**
     * Set by checkNewRom and read by parse; a second call before the first reply arrives
     * overwrites it.
     */
    private String deviceId;

    public CheckNewRomRequest(Context context, ResponseListener<DBDeviceOtaInfo> callback) {
        super(context, callback);
        deviceManager = DatabaseService.getInstance(context);
    }

    public void checkNewRom(Long channel, Integer deviceType, Integer deviceModule, String deviceId,
                            String baseVersion, String baseSubversion) {
        this.deviceId = deviceId;
        DBDeviceOtaInfo otaInfo = deviceManager.loadOtaInfo(deviceId);
        // Example: queryTime 3000 ms ago passes (3000 < 5000), and the cached info goes to the
        // callback synchronously with no request. At 5000 ms or more, or with no queryTime, a new
        // request is made.
        if (otaInfo != null && otaInfo.getQueryTime() != null
                && System.currentTimeMillis() - otaInfo.getQueryTime() < 5 * 1000L) {
            //use cache
            callback.onResponse(otaInfo);
            return;
        }
        TokenRequestBody body = new TokenRequestBody(context);
        // deviceType, deviceModule and possibly channel are sent only when deviceType is given;
        // deviceModule may still be null here.
        if (deviceType != null) {
            // The channel value is tested against the 32001001 threshold. It is put in the body
            // when it is below that or null, and left out at or above it.
            if (!AirPurifierUtils.isNewFirmware(channel)) {
                body.setChannel(channel);
            }
            body.addParam("deviceType", deviceType);
            body.addParam("deviceModule", deviceModule);
        }
        body.addParam("deviceId", deviceId);
        body.addParam("baseVersion", baseVersion);
        body.addParam("baseSubversion", baseSubversion);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/versionApi/V2/checkNewRomFromApp",
                body.toString(), this);
    }

    @Override
    public DBDeviceOtaInfo parse(JSONObject jsonData) {
        DBDeviceOtaInfo info = JSON.parseObject(jsonData.optString("resultBodyObject"),
                DBDeviceOtaInfo.class);
        if (info != null) {
            // The field's deviceId replaces whatever the reply held. The object returned by
            // saveOtaInfo is what reaches the callback.
            info.setDeviceId(deviceId);
            info = deviceManager.saveOtaInfo(info);
        }
        return info;
    }
}
