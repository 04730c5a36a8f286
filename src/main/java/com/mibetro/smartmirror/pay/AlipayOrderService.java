/*
 * Creates an Alipay order for an order number and returns the server's resultBodyObject string.
 * submitOrder builds a PayRequestBody with the order number and an app type taken from the
 * application's channel. It merges the bean's fields into a token-carrying body through fastjson
 * and posts it with this object as the listener.
 */
package com.mibetro.smartmirror.pay;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.electricscooter.model.pay.PayRequestBody;

/**
 * <pre>
 *     desc   : 支付宝订单相关
 * </pre>
 */
public class AlipayOrderService extends ApiResponseListener<String> {

    public AlipayOrderService(Context context, ResponseListener<String> callback) {
        super(context, callback);
    }

    public void submitOrder(String orderNo) {
        PayRequestBody requestBody = new PayRequestBody();
        requestBody.setOrderNo(orderNo);
        // App type is 2 when BaseApplication reports channel type 2, and 4 in every other case.
        requestBody.setAppType(BaseApplication.from(context).isChannelType2() ? 2 : 4);
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // The bean's fields are added at the top level of the body, next to whatever
        // TokenRequestBody itself carries.
        tokenRequestBody.addParams((JSONObject) JSON.toJSON(requestBody));
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/aplipayApi/v2/orderAlipay",
                tokenRequestBody.toString(),
                this);
    }

    @Override
    public String parse(org.json.JSONObject json) {
        // A missing field yields an empty string, not null.
        return json.optString("resultBodyObject");
    }
}
