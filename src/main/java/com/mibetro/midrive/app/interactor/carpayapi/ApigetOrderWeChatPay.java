/*
 * Requests WeChat Pay data for one order and turns the reply into a WechatPayRequestInfo.
 * getPayResult posts orderNo and the user token with this interactor as the callback. parseResult
 * then reads resultBodyObject as text and maps it onto the bean with fastjson.
 */
package com.mibetro.midrive.app.interactor.carpayapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.WechatPayRequestInfo;
import com.mibetro.midrive.app.service.LoginManager;

import java.util.Map;

import org.json.JSONObject;

public class ApigetOrderWeChatPay extends BaseHttpInteractor<WechatPayRequestInfo> {

    public ApigetOrderWeChatPay(Context context, ResponseHandler<WechatPayRequestInfo> responseHandler) {
        super(context, responseHandler);
    }

    public void getPayResult(String orderId) {
        Map<String, String> map = genParasMap();
        map.put("orderNo", orderId);
        // The key is "userToken", the same as the Alipay request. getUserToken must return a token
        // or this line throws.
        map.put("userToken", LoginManager.getInstance().getUserToken().getToken());

        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/wxpayApi/v1/orderWxpay", map, this);

    }

    @Override
    public WechatPayRequestInfo parseResult(JSONObject response) {
        // optString gives the field's JSON text whether the server sends it as an object or as a
        // string holding one, and fastjson maps that text onto the bean's fields.
        return JSON.parseObject(response.optString("resultBodyObject"), WechatPayRequestInfo.class);
    }
}
