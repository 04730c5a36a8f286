/*
 * Asks the server to delete a device. It sends the same signed AddUpdateDevice body as the
 * add/update request, to the deleteDevice endpoint. Body construction, signature input and
 * localData filtering are built identically in both classes. parse returns true for any reply, so
 * no device record is read back.
 */
package com.mibetro.tirepressure.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.DeviceIdentityProvider;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.tirepressure.model.AddUpdateDevice;
import com.mibetro.tirepressure.model.DBDevice;

import org.json.JSONObject;

public class DeleteDeviceRequest extends ApiResponseListener<Boolean> {

    public DeleteDeviceRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void deleteDevice(DBDevice device) {
        long timestamp = System.currentTimeMillis() - TimeConstants.timeOffset;
        // The device's id and bind time are read here, so a null device throws
        // NullPointerException before anything is posted.
        String fileName = device.getDeviceId() + BaseApplication.from(context).getCurrentUser().getUserID() + device.getBindTime();
        long channel = BaseApplication.from(context).getChannelId();

        AddUpdateDevice body = new AddUpdateDevice();
        if (BaseApplication.from(context).isSupported("UUID-token")) {
            body.setUuid(DeviceIdentityProvider.getInstance(context).getUuid());
        }
        body.setToken(BaseApplication.from(context).getCurrentUser().getToken());
        body.setDevice(device);
        body.setChannel(channel);
        body.setTs(String.valueOf(timestamp));
        // Signature and ts share one timestamp value, the clock minus TimeConstants.timeOffset.
        body.setSig(new MibetroKeyUtils().signWithSuffix(channel, timestamp, fileName));

        // local-only data is left out of the upload
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/deleteDevice", JSON.toJSONString(body, new PropertyFilter() {
            @Override
            public boolean apply(Object source, String name, Object value) {
                // Matched case-insensitively for every serialized property, including the nested
                // device's.
                if (name.equalsIgnoreCase("localData")) {
                    return false;
                }
                return true;
            }
        }), this);
    }

    @Override
    public Boolean parse(JSONObject resultObj) {
        return true;
    }
}
