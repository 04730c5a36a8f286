/*
 * Creates a WeChat Pay order and returns the payment request details. submitOrder builds a
 * PayRequestBody with the order number and an app type taken from the application's channel. It
 * merges the bean's fields into a token-carrying body through fastjson and posts it. parse maps
 * resultBodyObject onto a WechatPayRequestInfo.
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
import com.mibetro.electricscooter.model.pay.WechatPayRequestInfo;

/**
 * <pre>
 *     desc   : 微信支付订单相关
 * </pre>
 */
public class WechatPayOrderService extends ApiResponseListener<WechatPayRequestInfo> {

    public WechatPayOrderService(Context context, ResponseListener<WechatPayRequestInfo> callback) {
        super(context, callback);
    }

    public void submitOrder(String orderNo) {
        PayRequestBody requestBody = new PayRequestBody();
        requestBody.setOrderNo(orderNo);
        // App type is 2 when BaseApplication reports channel type 2, and 4 in every other case.
        requestBody.setAppType(BaseApplication.from(context).isChannelType2() ? 2 : 4);
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // The cast relies on JSON.toJSON turning the bean into a JSONObject, so its fields sit at
        // the body's top level.
        tokenRequestBody.addParams((JSONObject) JSON.toJSON(requestBody));
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/wxpayApi/v2/orderWxpay",
                tokenRequestBody.toString(),
                this);
    }

    @Override
    public WechatPayRequestInfo parse(org.json.JSONObject json) {
        // When the field is missing, optString yields an empty string and fastjson then returns
        // null, so the result may be null.
        return JSON.parseObject(json.optString("resultBodyObject"), WechatPayRequestInfo.class);
    }
}
