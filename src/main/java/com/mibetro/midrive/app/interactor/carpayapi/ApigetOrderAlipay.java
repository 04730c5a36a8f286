/*
 * Requests Alipay payment data for one order from the MiDrive server and gives the handler the
 * reply's resultBodyObject as a plain string. getPayResult posts the order number and user token
 * with this interactor as the callback, and parseResult pulls that field out of the JSON reply
 * without parsing it further.
 */
package com.mibetro.midrive.app.interactor.carpayapi;

import android.content.Context;

import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.service.LoginManager;

import java.util.Map;

import org.json.JSONObject;

public class ApigetOrderAlipay extends BaseHttpInteractor<String> {

    public ApigetOrderAlipay(Context context, ResponseHandler<String> responseHandler) {
        super(context, responseHandler);
    }

    public void getPayResult(String orderId) {
        Map<String, String> map = genParasMap();
        // The token comes from the LoginManager singleton, so a user token must already be set or
        // getToken throws here.
        map.put("userToken", LoginManager.getInstance().getUserToken().getToken());
        map.put("orderNo", orderId);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/aplipayApi/v1/orderAlipay", map, this);

    }

    @Override
    public String parseResult(JSONObject response) {
        // optString returns "" when resultBodyObject is absent, so the handler gets an empty
        // string rather than null.
        return response.optString("resultBodyObject");
    }
}
