/*
 * Requests the user's devices from the getAllDeviceForUser endpoint and maps the reply to an
 * AccountDeviceDataPage. Online and offline devices are paged separately, each with an optional
 * bind-time cursor and a count. fetchDevicesByCarType sends the same query with an added
 * single-entry car type filter. Passing this as the listener to postBody ties the response to this
 * object's parse override.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountDeviceRequest extends ApiResponseListener<AccountDeviceDataPage> {

    public AccountDeviceRequest(Context context, ResponseListener<AccountDeviceDataPage> callback) {
        super(context, callback);
    }

    /**
     * onlineT and offlineT are nullable cursors, and a null leaves that key out of the body. Both
     * counts are always sent, even when zero.
     */
    public void fetchDevices(Long onlineT, int onlineC, Long offlineT, int offlineC) {
        TokenRequestBody body = new TokenRequestBody(context);
        if (onlineT != null) {
            body.addParam("onlineBindTime", onlineT);
        }
        body.addParam("onlineCount", onlineC);
        if (offlineT != null) {
            body.addParam("offlineBindTime", offlineT);
        }
        body.addParam("offlineCount", offlineC);
        getDefaultOptions()
                .postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getAllDeviceForUser",
                        body.toString(),
                        this);
    }

    @Override
    public AccountDeviceDataPage parse(JSONObject result) {
        // optString yields an empty string when resultBodyObject is missing, and fastjson then
        // maps that text to the page type.
        AccountDeviceDataPage page = JSON.parseObject(result.optString("resultBodyObject"), AccountDeviceDataPage.class);
        return page;
    }

    public void fetchDevicesByCarType(int carType, Long onlineT, int onlineC, Long offlineT, int offlineC) {
        TokenRequestBody body = new TokenRequestBody(context);
        // bindCarTypes is sent as an array, so the single carType is wrapped in a one-element
        // JSONArray; for example, 3 becomes [3].
        JSONArray carTypes = new JSONArray();
        carTypes.put(carType);
        body.addParam("bindCarTypes", carTypes);
        if (onlineT != null) {
            body.addParam("onlineBindTime", onlineT);
        }
        body.addParam("onlineCount", onlineC);
        if (offlineT != null) {
            body.addParam("offlineBindTime", offlineT);
        }
        body.addParam("offlineCount", offlineC);
        getDefaultOptions()
                .postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getAllDeviceForUser",
                        body.toString(),
                        this);
    }
}
