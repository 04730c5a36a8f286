/*
 * Checks whether newer firmware exists for a device, with a short local cache. checkNewRom first
 * loads the stored DBDeviceOtaInfo and answers from it when it was queried within 5 seconds;
 * otherwise it posts to the server. parse maps the reply, stamps it with the deviceId remembered
 * by the latest checkNewRom call, and saves it through DatabaseService. Because deviceId is
 * instance state, overlapping checks on one instance would stamp replies with the most recent id.
 */
package com.mibetro.tirepressure.ota;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;
import com.mibetro.tirepressure.plugin.TirePressureUtils;

import org.json.JSONObject;

public class OtaInfoRequest extends ApiResponseListener<DBDeviceOtaInfo> {

    private DatabaseService deviceManager;
    private String deviceId;

    public OtaInfoRequest(Context context, ResponseListener<DBDeviceOtaInfo> listener) {
        super(context, listener);
        deviceManager = DatabaseService.getInstance(context);
    }

    public void checkNewRom(Long channel, Integer deviceType, Integer deviceModule, String deviceId, String baseVersion, String baseSubversion) {
        // The id is stored before either return path, so parse can attach it to the reply.
        this.deviceId = deviceId;
        DBDeviceOtaInfo otaInfo = deviceManager.loadDeviceOtaInfo(deviceId);
        // a result queried within the last 5 seconds is reused
        if (otaInfo != null  && otaInfo.getQueryTime() != null && System.currentTimeMillis() - otaInfo.getQueryTime() < 5000L) {
            callback.onResponse(otaInfo);
            return;
        }

        TokenRequestBody body = new TokenRequestBody(context);
        // Without a device type, channel, type and module are all omitted, and only the id and
        // versions are sent.
        if (deviceType != null) {
            // The channel goes into the body only when isNewDeviceVersion is false, that is for a
            // null channel or one below 32001001.
            if (!TirePressureUtils.isNewDeviceVersion(channel)) {
                body.setChannel(channel);
            }
            body.addParam("deviceType", deviceType);
            body.addParam("deviceModule", deviceModule);
        }
        body.addParam("deviceId", deviceId);
        body.addParam("baseVersion", baseVersion);
        body.addParam("baseSubversion", baseSubversion);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/versionApi/V2/checkNewRomFromApp", body.toString(), this);
    }

    @Override
    public DBDeviceOtaInfo parse(JSONObject resultObj) {
        String resultBodyObject = resultObj.optString("resultBodyObject");
        DBDeviceOtaInfo otaInfo = JSON.parseObject(resultBodyObject, DBDeviceOtaInfo.class);
        if (otaInfo != null) {
            otaInfo.setDeviceId(deviceId);
            // The object returned is whatever saveOtaInfo hands back, not necessarily the parsed
            // instance.
            otaInfo = deviceManager.saveOtaInfo(otaInfo);
        }
        return otaInfo;
    }
}
