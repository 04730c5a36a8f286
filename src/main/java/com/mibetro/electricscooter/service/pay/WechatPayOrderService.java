/*
 * Submits an order number to the payment-order endpoint and converts the reply into
 * WechatPayRequestInfo for the listener. The request is built as a PayRequestBody, converted to
 * JSON with fastjson and added as parameters to a token request body. The service posts the
 * request and handles its own response.
 */
package com.mibetro.electricscooter.service.pay;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.pay.PayRequestBody;
import com.mibetro.electricscooter.model.pay.WechatPayRequestInfo;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

/**
 * 云端下订单
 */

public class WechatPayOrderService extends ApiResponseListener<WechatPayRequestInfo> {


    public WechatPayOrderService(final Context context, final ResponseListener<WechatPayRequestInfo> listener) {
        super(context, listener);
    }

    public void submitWechatPayOrder(String orderNo) {
        PayRequestBody payRequestBody = new PayRequestBody();
        payRequestBody.setOrderNo(orderNo);
        // The app type is 2 when the application reports channel type 2, and 4 otherwise.
        payRequestBody.setAppType(BaseApplication.from(context).isChannelType2() ? 2 : 4);
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParams((com.alibaba.fastjson.JSONObject) JSON.toJSON(payRequestBody));
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/wxpayApi/v2/orderWxpay",
                builder.toString(), WechatPayOrderService.this);
    }

    @Override
    public WechatPayRequestInfo parse(JSONObject object) {
        // fastjson parses the resultBodyObject string into the request info that the listener
        // receives.
        return JSON.parseObject(object.optString("resultBodyObject"), WechatPayRequestInfo.class);
    }
}
