/*
 * Sends a signed device record to the delete endpoint and reports success as a Boolean. The
 * request is built the same way as for add-or-update: token, channel, timestamp, signature and an
 * optional uuid. It is then serialized without localData and posted with this object as the
 * response handler.
 */
package com.mibetro.dashcam.offlinedevice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.UpdateDeviceRequest;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.DeviceIdentityProvider;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class DeleteDevice extends ApiResponseListener<Boolean> {

    public DeleteDevice(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void deleteDevice(DBDevice dbDevice) {
        // This one timestamp is used for both ts and the signature, so the two cannot differ; e.g.
        // 5000 ms minus an offset of 1000 gives ts "4000".
        long time = System.currentTimeMillis() - TimeConstants.timeOffset;
        // Concatenated with no separator, so device id "D9", user id "3" and bind time 12 yield
        // "D9312".
        String sigIn = dbDevice.getDeviceId() + BaseApplication.from(context).getCurrentUser().getUserID() + dbDevice.getBindTime();
        long channel = BaseApplication.from(context).getChannelId();
        UpdateDeviceRequest request = new UpdateDeviceRequest();
        request.setToken(BaseApplication.from(context).getCurrentUser().getToken());
        request.setDevice(dbDevice);
        request.setChannel(channel);
        request.setTs(String.valueOf(time));
        request.setSig(new MibetroKeyUtils().signWithSuffix(channel, time, sigIn));
        String uuid = null;
        // The uuid field is filled only when the UUID-token feature is supported.
        if (BaseApplication.from(context).isSupported("UUID-token")) {
            uuid = DeviceIdentityProvider.getInstance(context).getUuid();
            request.setUuid(uuid);
        }
        // local-only data is not sent to the server
        getDefaultOptions().postBody(configProvider.getServerAddress() + "/offlineDeviceApi/V2/deleteDevice",
                JSON.toJSONString(request, new PropertyFilter() {
                    @Override
                    public boolean apply(Object object, String name, Object value) {
                        // Returning false excludes the property; names are compared ignoring case.
                        return !name.equalsIgnoreCase("localData");
                    }
                }),
                this);
    }

    @Override
    public Boolean parse(JSONObject jsonObject) {
        // The reply body is ignored; reaching parse is taken as true.
        return true;
    }
}
