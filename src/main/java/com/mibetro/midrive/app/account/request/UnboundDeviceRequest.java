/*
 * Same paging as AccountDeviceRequest, but against getAllDeviceNotBindCarForUser. Online and
 * offline devices each take an optional bind-time cursor and a count. The reply is mapped to an
 * AccountDeviceDataPage with fastjson.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class UnboundDeviceRequest extends ApiResponseListener<AccountDeviceDataPage> {

    public UnboundDeviceRequest(Context context, ResponseListener<AccountDeviceDataPage> callback) {
        super(context, callback);
    }

    public void fetchUnboundDevices(Long onlineT, int onlineC, Long offlineT, int offlineC) {
        TokenRequestBody body = new TokenRequestBody(context);
        // A null cursor leaves its key out, while both counts are always sent.
        if (onlineT != null) {
            body.addParam("onlineBindTime", onlineT);
        }
        body.addParam("onlineCount", onlineC);
        if (offlineT != null) {
            body.addParam("offlineBindTime", offlineT);
        }
        body.addParam("offlineCount", offlineC);
        getDefaultOptions()
                .postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getAllDeviceNotBindCarForUser",
                        body.toString(),
                        this);
    }

    @Override
    public AccountDeviceDataPage parse(JSONObject result) {
        // Returns null when resultBodyObject is missing or empty.
        AccountDeviceDataPage page = JSON.parseObject(result.optString("resultBodyObject"), AccountDeviceDataPage.class);
        return page;
    }

}
