/*
 * Submits an order number to the payment-order endpoint and passes the raw resultBodyObject string
 * to the listener. The request body is built as a PayRequestBody, converted to JSON with fastjson
 * and added to a token request body.
 */
package com.mibetro.electricscooter.service.pay;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.pay.PayRequestBody;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

/**
 * 支付宝下订单请求
 */

public class AlipayOrderService extends ApiResponseListener<String> {


    public AlipayOrderService(final Context context, final ResponseListener<String> listener) {
        super(context, listener);
    }

    public void submitAlipayOrder(String orderNo) {
        PayRequestBody payRequestBody = new PayRequestBody();
        payRequestBody.setOrderNo(orderNo);
        // The app type is 2 when the application reports channel type 2, and 4 otherwise.
        payRequestBody.setAppType(BaseApplication.from(context).isChannelType2() ? 2 : 4);
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParams((com.alibaba.fastjson.JSONObject) JSON.toJSON(payRequestBody));
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/aplipayApi/v2/orderAlipay",
                builder.toString(), AlipayOrderService.this);
    }


    @Override
    public String parse(JSONObject object) {
        // The string is passed on unparsed, and it is empty when the field is missing.
        return object.optString("resultBodyObject");
    }
}
