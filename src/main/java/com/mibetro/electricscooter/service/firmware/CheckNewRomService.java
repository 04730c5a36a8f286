/*
 * Looks up firmware upgrade information for a device. It answers from the stored record when that
 * record was queried less than 5 seconds ago; otherwise it posts the device and version details to
 * the server. The reply is parsed into DBDeviceOtaInfo, tagged with the device id and saved
 * through DbManager, and the saved object is what the listener receives.
 */
package com.mibetro.electricscooter.service.firmware;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.DBDeviceOtaInfo;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

/**
 * 查询固件升级信息
 */

public class CheckNewRomService extends ApiResponseListener<DBDeviceOtaInfo> {

    /**
     * parse reads the device id set by the latest checkNewRom call on this instance.
     */
    private String deviceId;
    private DbManager otaInfoManager;

    public CheckNewRomService(final Context context, final ResponseListener<DBDeviceOtaInfo> listener) {
        super(context, listener);
        otaInfoManager = DbManager.getInstance(this.context);
    }

    public void checkNewRom(Long channel, Integer deviceType, Integer deviceModule,
                                 String deviceId, String baseVersion, String baseSubVersion) {
        this.deviceId = deviceId;
        DBDeviceOtaInfo info = otaInfoManager.getOtaInfo(deviceId);
        // Example: a stored record queried 3000 ms ago is returned straight through the callback
        // with no request, while one queried 6000 ms ago triggers a new request.
        if (info != null && info.getQueryTime() != null && System.currentTimeMillis() - info.getQueryTime() < 5000) {
            callback.onResponse(info);
            return;
        }
        TokenRequestBody builder = new TokenRequestBody(context);
        // Channel, deviceType and deviceModule are sent only when deviceType is non-null, and
        // deviceModule may still be null then.
        if (deviceType != null) {
            builder.setChannel(channel);
            builder.addParam("deviceType", deviceType);
            builder.addParam("deviceModule", deviceModule);
        }
        builder.addParam("deviceId", deviceId);
        builder.addParam("baseVersion", baseVersion);
        builder.addParam("baseSubversion", baseSubVersion);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/versionApi/V2/checkNewRomFromApp",
                builder.toString(), CheckNewRomService.this);
    }

    @Override
    public DBDeviceOtaInfo parse(JSONObject object) {
        DBDeviceOtaInfo info = JSON.parseObject(object.optString("resultBodyObject"), DBDeviceOtaInfo.class);
        if(info != null) {
            info.setDeviceId(deviceId);
            // The listener receives whatever saveOtaInfo returns, not the freshly parsed object.
            return otaInfoManager.saveOtaInfo(info);
        }
        return null;
    }
}
