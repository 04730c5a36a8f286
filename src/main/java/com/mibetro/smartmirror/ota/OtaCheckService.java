/*
 * Checks whether a device has a newer ROM and keeps a short-lived local cache of the answer.
 * checkNewRom first reads the stored result from DeviceRepository and answers the callback
 * directly if that result was queried less than five seconds ago. Otherwise it posts the device
 * and version details. parse stamps the reply with the device id that checkNewRom remembered and
 * saves it through the repository, so each reply must follow its own checkNewRom call.
 */
package com.mibetro.smartmirror.ota;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.smartmirror.model.DBDeviceOtaInfo;

import org.json.JSONObject;

public class OtaCheckService extends ApiResponseListener<DBDeviceOtaInfo> {

    /**
     * Written by checkNewRom and read by parse; a second call replaces it before an earlier reply
     * is parsed.
     */
    private String deviceId;
    /**
     * Runs after the superclass constructor, so it uses the context field the superclass already
     * holds.
     */
    private DeviceRepository otaInfoDao = DeviceRepository.getInstance(context);

    public OtaCheckService(Context context, ResponseListener<DBDeviceOtaInfo> callback) {
        super(context, callback);
    }

    public void checkNewRom(Long channel, Integer deviceType,
                            Integer deviceModule, String deviceId,
                            String askyVer, String mcuVer) {
        this.deviceId = deviceId;
        // For example, a stored queryTime of 1000 ms with the clock at 4500 ms gives a gap of
        // 3500, which is below 5000, so the cached info is returned and no request is made. At
        // 7000 ms the gap is 6000 and a request is sent. A null queryTime always forces a request.
        DBDeviceOtaInfo otaInfo = otaInfoDao.getDeviceOtaInfo(deviceId);
        // 5 秒内查询过则直接返回缓存结果
        if (otaInfo != null && otaInfo.getQueryTime() != null
                && (System.currentTimeMillis() - otaInfo.getQueryTime()) < 5000L) {
            callback.onResponse(otaInfo);
            return;
        }
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // Channel, device type and device module are sent only when deviceType is non-null;
        // otherwise the body holds just the device id and the two versions.
        if (deviceType != null) {
            requestBody.setChannel(channel);
            requestBody.addParam("deviceType", deviceType);
            requestBody.addParam("deviceModule", deviceModule);
        }
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("baseVersion", askyVer);
        requestBody.addParam("baseSubversion", mcuVer);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/versionApi/V2/checkNewRomFromApp",
                requestBody.toString(),
                this);
    }

    @Override
    public DBDeviceOtaInfo parse(JSONObject json) {
        DBDeviceOtaInfo otaInfo = JSON.parseObject(json.optString("resultBodyObject"), DBDeviceOtaInfo.class);
        // 保存查询结果
        if (otaInfo != null) {
            otaInfo.setDeviceId(deviceId);
            // The callback receives the instance the repository returns from saving, not the
            // freshly parsed one.
            otaInfo = otaInfoDao.saveDeviceOtaInfo(otaInfo);
        }
        return otaInfo;
    }
}
