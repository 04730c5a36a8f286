/*
 * Asks the server whether a newer ROM exists for a device and stores each parsed answer through
 * DeviceDbService. checkNewRom first looks for a stored answer queried less than five seconds ago
 * and hands it straight to the callback; otherwise it posts the device details, and the response
 * comes back through ApiResponseListener to parse. parse tags the result with the device id saved
 * by the latest checkNewRom call and the current time, then saves it, which makes it the cached
 * answer the next check can reuse.
 */
package com.mibetro.dashcam.ota;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.util.NavigationUtils;

import org.json.JSONObject;

public class OtaVersionChecker extends ApiResponseListener<DBDeviceOtaInfo> {

    /**
     * Written by checkNewRom before the request is posted and read by parse when the response
     * arrives.
     */
    private String deviceId;
    private DeviceDbService otaStore;

    public OtaVersionChecker(Context context, ResponseListener<DBDeviceOtaInfo> listener) {
        super(context, listener);
        otaStore = DeviceDbService.getInstance(context);
    }

    public void checkNewRom(Long channel, Integer deviceType, Integer deviceModule, String deviceId, String deviceBaseVersion, String deviceSubVersion) {
        this.deviceId = deviceId;

        // Reuse a result that was queried less than five seconds ago.
        DBDeviceOtaInfo deviceOtaInfo = otaStore.loadDeviceOtaInfo(deviceId);
        if (deviceOtaInfo != null && deviceOtaInfo.getQueryTime() != null) {
            // Math.abs also treats a query time up to five seconds in the future as fresh; for
            // example, a query stored at 10000 ms and checked at 13000 ms differs by 3000, so the
            // stored answer is returned with no request.
            if (Math.abs(System.currentTimeMillis() - deviceOtaInfo.getQueryTime()) < 5000) {
                callback.onResponse(deviceOtaInfo);
                return;
            }
        }

        TokenRequestBody body = new TokenRequestBody(context);
        // When deviceType is null, channel, type and module are all left out of the request.
        if (null != deviceType) {
            // If the channel is not supported it is set as the body's own channel; otherwise it
            // goes in as the "deviceChannel" parameter.
            if (!DashCamUtils.isVersionSupported(channel)) {
                body.setChannel(channel);
            } else {
                body.addParam("deviceChannel", channel);
            }
            body.addParam("deviceType", deviceType);
            body.addParam("deviceModule", deviceModule);
        }
        body.addParam("deviceId", deviceId);
        body.addParam("baseVersion", deviceBaseVersion);
        body.addParam("baseSubversion", deviceSubVersion);
        IConfigProvide iConfigProvide = NavigationUtils.getService(IConfigProvide.class);
        // Passing this instance routes the server response into parse and then to the listener.
        getDefaultOptions().postBody(iConfigProvide.getServerAddress() + "/versionApi/V2/checkNewRomFromApp", body.toString(), this);
    }

    @Override
    public DBDeviceOtaInfo parse(JSONObject json) {
        DBDeviceOtaInfo otaInfo = JSON.parseObject(json.optString("resultBodyObject"), DBDeviceOtaInfo.class);
        // Only a parsed result is tagged and saved; otherwise nothing is stored and null is
        // returned.
        if (otaInfo != null) {
            otaInfo.setDeviceId(deviceId);
            otaInfo.setQueryTime(System.currentTimeMillis());
            return otaStore.saveDeviceOtaInfo(otaInfo);
        }
        return null;
    }
}
