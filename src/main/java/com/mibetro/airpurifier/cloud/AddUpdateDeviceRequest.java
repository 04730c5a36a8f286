/*
 * Sends one device record to the cloud's addUpdateDevice endpoint and returns the device in the
 * reply to the callback given at construction. addOrUpdateDevice builds a signed envelope from the
 * current user's token, the app channel, an offset timestamp and, if the feature is on, the device
 * UUID. It serializes the envelope with fastjson and posts it with this object as the response
 * listener. parse then reads resultBodyObject from the reply into a DBDevice.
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

public class AddUpdateDeviceRequest extends ApiResponseListener<DBDevice> {

    public AddUpdateDeviceRequest(Context context, ResponseListener<DBDevice> callback) {
        super(context, callback);
    }

    public void addOrUpdateDevice(DBDevice device) {
        // This single ts reading goes into both the body and the signature, so the two always
        // agree.
        long ts = System.currentTimeMillis() - TimeConstants.timeOffset;
        // The nonce is the device ID, user ID and bind time joined as text with no separator.
        String nonceStr = device.getDeviceId() + BaseApplication.from(context).getCurrentUser().getUserID() + device.getBindTime();
        long channel = BaseApplication.from(context).getChannelId();
        AddUpdateDevice addUpdateDevice = new AddUpdateDevice();
        // The UUID is set only when the app reports the UUID-token feature; otherwise the uuid
        // field stays unset.
        if (BaseApplication.from(context).isSupported("UUID-token")) {
            addUpdateDevice.setUuid(DeviceIdentityProvider.getInstance(context).getUuid());
        }
        addUpdateDevice.setToken(BaseApplication.from(context).getCurrentUser().getToken());
        addUpdateDevice.setDevice(device);
        addUpdateDevice.setChannel(channel);
        addUpdateDevice.setTs(String.valueOf(ts));
        // The signature covers channel, ts and nonce, so changing any of these after this line
        // would make it stale.
        addUpdateDevice.setSig(new MibetroKeyUtils().signWithSuffix(channel, ts, nonceStr));
        getDefaultOptions().postBody(
                configProvider.getBaseUrl() + "/offlineDeviceApi/V2/addUpdateDevice",
                // localData is kept out of the request body
                JSON.toJSONString(addUpdateDevice, new PropertyFilter() {
                    @Override
                    public boolean apply(Object o, String s, Object o1) {
                        return !s.equalsIgnoreCase("localData");
                    }
                }),
                this);
    }

    @Override
    public DBDevice parse(JSONObject jsonData) {
        // optString gives an empty string, not null, when resultBodyObject is missing from the
        // reply.
        return JSON.parseObject(jsonData.optString("resultBodyObject"), DBDevice.class);
    }
}
