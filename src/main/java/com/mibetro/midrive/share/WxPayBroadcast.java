/*
 * Holds the broadcast action strings for WeChat payment success, failure and cancel, so that
 * senders and receivers share one spelling.
 */
package com.mibetro.midrive.share;

public class WxPayBroadcast {
    /** 微信支付成功 广播action */
    public static final String paySuccessAction = "com.mibetro.midrive.share.wx.pay.success";

    /** 微信支付失败 广播action */
    public static final String payFailAction = "com.mibetro.midrive.share.wx.pay.fail";

    /** 微信支付取消 广播action */
    public static final String payCancelAction = "com.mibetro.midrive.share.wx.pay.cancel";
}
