/*
 * Abstract bridge to the sharing, login and payment targets named in the methods: WeiXin, QQ,
 * QQZone, WB and Alipay. The supportShare, supportPay and isInstalled checks take only a Context
 * and return a boolean. The share methods take an Activity, the content, a thumbnail byte array
 * and a RequestStateListener for the outcome.
 */
package com.mibetro.midrive.base.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.mibetro.midrive.base.service.callback.RequestStateListener;

public abstract class ISnsManager {

    public abstract boolean supportShareWebByWeiXin(Context context);

    public abstract boolean supportShareWebByQQ(Context context);

    public abstract boolean supportShareWebByQQZone(Context context);
    public abstract boolean supportShareWebByWB(Context context);

    public abstract boolean supportShareImgByQQ(Context context);

    public abstract boolean supportShareImgByQQZone(Context context);

    public abstract boolean supportShareImgByWeiXin(Context context);

    public abstract boolean supportShareImgByWB(Context context);

    public abstract boolean supportPayToWeiXin(Context context);

    public abstract boolean supportPayToAlipay(Context context);

    public abstract boolean isWBInstalled(Context context);

    public abstract boolean isWXInstalled(Context context);
    public abstract boolean isQQInstalled(Context context);

    public abstract boolean isQQZoneInstalled(Context context);

    public abstract void shareWebByQQZone(Activity activity, String title, String desc, String url, byte[] thumbData, RequestStateListener listener);

    public abstract void shareWebByQQ(Activity activity, String title, String desc, String url, byte[] thumbData, RequestStateListener listener);

    /**
     * Unlike the QQ and WB web shares, this one takes an int type ahead of the content.
     */
    public abstract void shareWebByWeiXin(Activity activity, int type, final String title, final String content, final String url, final byte[] thumbData, final RequestStateListener listener);

    public abstract void shareWebByWB(Activity activity, String content, String title, String url, byte[] thumbData, RequestStateListener listener);

    public abstract void shareImgByQQZone(Activity activity, Bitmap bitmap, String title, String desc, byte[] thumbData, RequestStateListener listener);

    public abstract void shareImgByQQ(Activity activity, Bitmap bitmap, String title, String desc, byte[] thumbData, RequestStateListener listener);

    public abstract void shareImgAndTxtByWB(Activity activity, Bitmap bitmap, String content, byte[] thumbData, RequestStateListener listener);

    public abstract void shareImgByWB(Activity activity, Bitmap bitmap, String content, String title, byte[] thumbData, RequestStateListener listener);

    public abstract void shareImgByWeiXin(Activity activity, int type, final Bitmap bitmap, final String title, final String content, final byte[] thumbData, final RequestStateListener listener);


    /**
     * Adds userName, path and a detail image URL on top of the thumbnail byte array used by the
     * other shares.
     */
    public abstract void shareMiniProgramByWX(Activity activity, int scene, String title, String desc, String userName, String path, String deatilImgUrl, byte[] thumbData, RequestStateListener listener);


    public abstract void goWXMiniProgram(Activity activity, int scene, String userName);

    /**
     * Its parameters match Activity.onActivityResult, so a host activity passes that callback's
     * three arguments straight through.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void weiXinLogin(Activity activity);

    /**
     * Takes the order fields as separate strings and has no listener parameter; the method returns
     * nothing.
     */
    public abstract void payToWeiXin(Activity activity, String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign);

    /**
     * Takes a Handler and an int, used as named, in place of the RequestStateListener the share
     * methods use.
     */
    public abstract void payToAlipay(final Activity activity, final Handler mHandler, final int wechatPayPrepareFailure, final String orderInfo);
}
