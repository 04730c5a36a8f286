/*
 * Asks the cloud to delete a device. It sends the same signed envelope as an add: token, optional
 * UUID, channel, offset timestamp and a signature over channel, timestamp and a nonce made from
 * device ID, user ID and bind time. The envelope is serialized by fastjson without its localData
 * field and posted with this object as listener, and parse reports success without reading the
 * reply.
 */
package com.mibetro.airpurifier.cloud;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.mibetro.airpurifier.model.AddUpdateDevice;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.DeviceIdentityProvider;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class DeleteDeviceRequest extends ApiResponseListener<Boolean> {


    public DeleteDeviceRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void deleteDevice(DBDevice device) {
        // ts is read once and used for both the body and the signature, so they match.
        long ts = System.currentTimeMillis() - TimeConstants.timeOffset;
        String nonceStr = device.getDeviceId() + BaseApplication.from(context).getCurrentUser().getUserID() + device.getBindTime();
        long channel = BaseApplication.from(context).getChannelId();
        AddUpdateDevice addUpdateDevice = new AddUpdateDevice();
        // The device UUID is added only when the UUID-token feature is supported.
        if (BaseApplication.from(context).isSupported("UUID-token")) {
            addUpdateDevice.setUuid(DeviceIdentityProvider.getInstance(context).getUuid());
        }
        addUpdateDevice.setToken(BaseApplication.from(context).getCurrentUser().getToken());
        addUpdateDevice.setDevice(device);
        addUpdateDevice.setChannel(channel);
        addUpdateDevice.setTs(String.valueOf(ts));
        // Any change to channel, ts or nonce after signing would leave the signature stale.
        addUpdateDevice.setSig(new MibetroKeyUtils().signWithSuffix(channel, ts, nonceStr));
        getDefaultOptions().postBody(
                configProvider.getBaseUrl() + "/offlineDeviceApi/V2/deleteDevice",
                // localData is kept out of the request body
                JSON.toJSONString(addUpdateDevice, new PropertyFilter() {
                    @Override
                    public boolean apply(Object o, String s, Object o1) {
                        return !s.equalsIgnoreCase("localData");
                    }
                })
                , this);
    }

    @Override
    public Boolean parse(JSONObject jsonData) {
        // The reply body is not inspected; any response passed to parse yields true.
        return true;
    }
}
