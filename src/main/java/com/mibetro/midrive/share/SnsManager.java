/*
 * Implements the shared social-service interface on top of the Umeng share SDK together with the
 * Tencent, Weibo, WeChat and Alipay SDKs. It covers install checks, image, web-link and
 * mini-program sharing, WeChat login, mini-program launch and payment. Each share method packs its
 * arguments into a Umeng media object, wraps the caller's RequestStateListener in a
 * UMShareListener that relays start, result, error and cancel, and hands both to a ShareAction
 * aimed at one platform. WeChat calls that bypass ShareAction take the IWXAPI and app id from
 * Umeng's WEIXIN handler, whose id and key SnsManagerApplicationAgent.onCreate sets. Alipay
 * payment runs on its own thread and reports back through a caller-supplied Handler.
 */
package com.mibetro.midrive.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.callback.RequestStateListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMWXHandler;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

public class SnsManager extends ISnsManager {
    /**
     * Context passed to UMShareAPI.get for onActivityResult and for the WeChat pay, login and
     * mini-program calls. Through getInstance it is the application context, but the public
     * constructor stores whatever context it is given.
     */
    private Context mContext;
    private static SnsManager sInstance;

    public SnsManager(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the one shared instance. It is synchronized so that two threads calling it
     * for the first time cannot build two instances. Later calls ignore their context argument and
     * return the first instance.
     */
    public static synchronized SnsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SnsManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Asks the Tencent SDK whether sharing to QQ is possible for the given context.
     */
    @Override
    public boolean isQQInstalled(Context context) {
        return Tencent.isSupportShareToQQ(context);
    }

    /**
     * Same check as isQQInstalled, but for posting to QQ Zone.
     */
    @Override
    public boolean isQQZoneInstalled(Context context) {
        return Tencent.isSupportPushToQZone(context);
    }

    /**
     * Builds a fresh Weibo API object on every call only to ask whether the Weibo app is
     * installed.
     */
    @Override
    public boolean isWBInstalled(Context context) {
        return WBAPIFactory.createWBAPI(context).isWBAppInstalled();
    }

    /**
     * Reads the installed state from Umeng's WEIXIN handler, cast to UMWXHandler. It uses the
     * passed context rather than mContext.
     */
    @Override
    public boolean isWXInstalled(Context context) {
        return ((UMWXHandler) UMShareAPI.get(context).getHandler(SHARE_MEDIA.WEIXIN)).isInstall();
    }

    /**
     * Forwards activity results to Umeng so that it receives the answers from activities its share
     * and auth flows started; callers must route their Activity.onActivityResult here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts an Alipay payment with the order string payParams and returns at once. The result map
     * reaches the caller as a Message whose what is pay_flag and whose obj is the Map<String,
     * String>; for example, pay_flag 3 gives msg.what == 3.
     */
    @Override
    public void payToAlipay(final Activity activity, final Handler handler, final int pay_flag, final String payParams) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 returns only once the payment flow has finished, so this worker thread
                // stays busy until then.
                Map<String, String> result = alipay.payV2(payParams, true);
                Message msg = new Message();
                msg.what = pay_flag;
                msg.obj = result;
                // sendMessage queues the result on the handler's Looper, so the caller reads it on
                // that thread, not on this worker.
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        // A new plain thread is created for every payment; nothing keeps a reference to it.
        payThread.start();
    }

    /**
     * Opens the app's own WXPayEntryActivity, then 200 ms later sends a WeChat PayReq. The request
     * is built from the given order fields plus the WeChat app id held by Umeng's WEIXIN handler.
     * All string arguments go into the request unchanged, and nothing here checks them or whether
     * WeChat is installed.
     */
    @Override
    public void payToWeiXin(Activity activity, final String partnerId, final String prepayId, final String nonceStr,
                            final String timeStamp, final String packageValue, final String sign) {

        Intent i = new Intent();
        // The component is built by name; for example, package a.b gives
        // a.b.wxapi.WXPayEntryActivity. If no such activity is declared, startActivity throws
        // ActivityNotFoundException.
        i.setComponent(new ComponentName(mContext.getApplicationInfo().packageName, mContext.getApplicationInfo().packageName + ".wxapi.WXPayEntryActivity"));
        activity.startActivity(i);
        // new Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, such as the main thread. The runnable then runs on that thread
        // after 200 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                UMWXHandler handler = (UMWXHandler) UMShareAPI.get(mContext).getHandler(SHARE_MEDIA.WEIXIN);
                PayReq request = new PayReq();
                // The app id comes from Umeng's WeChat config, which PlatformConfig.setWeixin
                // fills in SnsManagerApplicationAgent.onCreate from the WEIXING_APP_ID meta-data.
                request.appId = handler.getConfig().getAppid();
                request.partnerId = partnerId;
                request.prepayId = prepayId;
                request.packageValue = packageValue;
                request.nonceStr = nonceStr;
                request.timeStamp = timeStamp;
                request.sign = sign;
                // sendReq hands the request to the WeChat app; the payment outcome is not returned
                // to this method.
                handler.getWXApi().sendReq(request);
            }

        }, 200);
    }

    /**
     * Shares bm with the caption text to Weibo (SHARE_MEDIA.SINA). Unlike shareImgByWB, it sets no
     * title or description on the image. callback must not be null, because every listener method
     * calls it without a check.
     */
    @Override
    public void shareImgAndTxtByWB(Activity activity, Bitmap bm, String text, byte[] thumb, final RequestStateListener callback) {
        // Both the full image and the thumbnail are marked for PNG compression. thumb is encoded
        // image bytes, wrapped as a second UMImage and attached with setThumb.
        UMImage image = new UMImage(activity, bm);
        image.compressFormat = Bitmap.CompressFormat.PNG;
        UMImage thumbImage = new UMImage(activity, thumb);
        thumbImage.compressFormat = Bitmap.CompressFormat.PNG;
        image.setThumb(thumbImage);

        // Maps Umeng's four share events one to one onto the caller's listener: onResult becomes
        // onFinish and the others keep their names. The platform and the Throwable are dropped, so
        // the caller cannot tell which error happened.
        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                callback.onStart();
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                callback.onFinish();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                callback.onError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                callback.onCancel();
            }
        };

        // The ShareAction chain sets media, caption, target and listener before share(); the
        // outcome reaches the caller only through the listener.
        new ShareAction(activity).withMedia(image).withText(text).setPlatform(SHARE_MEDIA.SINA).setCallback(shareListener).share();
    }

    /**
     * Shares an image to QQ. title and desp are set on the image itself. It uses the same PNG
     * thumbnail handling, event mapping and non-null callback rule as shareImgAndTxtByWB.
     */
    @Override
    public void shareImgByQQ(Activity activity, Bitmap bm, String title, String desp, byte[] thumb, final RequestStateListener callback) {
        UMImage image = new UMImage(activity, bm);
        image.compressFormat = Bitmap.CompressFormat.PNG;
        UMImage thumbImage = new UMImage(activity, thumb);
        thumbImage.compressFormat = Bitmap.CompressFormat.PNG;
        image.setTitle(title);
        image.setDescription(desp);
        image.setThumb(thumbImage);

        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                callback.onStart();
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                callback.onFinish();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                callback.onError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                callback.onCancel();
            }
        };

        new ShareAction(activity).withMedia(image).setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener).share();
    }

    /**
     * Same as shareImgByQQ, except that the target is SHARE_MEDIA.QZONE.
     */
    @Override
    public void shareImgByQQZone(Activity activity, Bitmap bm, String title, String desp, byte[] thumb, final RequestStateListener callback) {
        UMImage image = new UMImage(activity, bm);
        image.compressFormat = Bitmap.CompressFormat.PNG;
        UMImage thumbImage = new UMImage(activity, thumb);
        thumbImage.compressFormat = Bitmap.CompressFormat.PNG;
        image.setTitle(title);
        image.setDescription(desp);
        image.setThumb(thumbImage);

        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                callback.onStart();
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                callback.onFinish();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                callback.onError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                callback.onCancel();
            }
        };

        new ShareAction(activity).withMedia(image).setPlatform(SHARE_MEDIA.QZONE).setCallback(shareListener).share();
    }

    /**
     * Same image packaging as shareImgByQQ, sent to SHARE_MEDIA.SINA. Compared with
     * shareImgAndTxtByWB, it carries a title and description instead of a caption text.
     */
    @Override
    public void shareImgByWB(Activity activity, Bitmap bm, String title, String desp, byte[] thumb, final RequestStateListener callback) {
        UMImage image = new UMImage(activity, bm);
        image.compressFormat = Bitmap.CompressFormat.PNG;
        UMImage thumbImage = new UMImage(activity, thumb);
        thumbImage.compressFormat = Bitmap.CompressFormat.PNG;
        image.setTitle(title);
        image.setDescription(desp);
        image.setThumb(thumbImage);

        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                callback.onStart();
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                callback.onFinish();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                callback.onError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                callback.onCancel();
            }
        };

        new ShareAction(activity).withMedia(image).setPlatform(SHARE_MEDIA.SINA).setCallback(shareListener).share();
    }

    /**
     * Image share to WeChat, with the same packaging and listener rules as shareImgByQQ.
     */
    @Override
    public void shareImgByWeiXin(Activity activity, int timeline, Bitmap bm, String title, String desp, byte[] thumb, final RequestStateListener callback) {
        UMImage image = new UMImage(activity, bm);
        image.compressFormat = Bitmap.CompressFormat.PNG;
        UMImage thumbImage = new UMImage(activity, thumb);
        thumbImage.compressFormat = Bitmap.CompressFormat.PNG;
        image.setTitle(title);
        image.setDescription(desp);
        image.setThumb(thumbImage);

        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                callback.onStart();
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                callback.onFinish();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                callback.onError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                callback.onCancel();
            }
        };

        // Only timeline == 1 selects WEIXIN_CIRCLE. Any other value, for example 0 or 2, sends to
        // a WeChat chat (WEIXIN).
        new ShareAction(activity).withMedia(image).setPlatform(timeline == 1 ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN).setCallback(shareListener).share();
    }

    /**
     * Shares a WeChat mini-program card: originalId, path and hdImageUrl describe the mini
     * program, and title, desp and thumb describe the message. This is the only share method that
     * accepts a null callback.
     */
    @Override
    public void shareMiniProgramByWX(Activity activity, int env, String originalId, String path, String hdImageUrl, String title, String desp, byte[] thumb, final RequestStateListener callback) {
        // env 1 and env 2 switch Umeng's mini-program mode through static Config calls. Any other
        // value calls neither, and nothing here switches the mode back.
        if (env == 1) {
            Config.setMiniTest();
        } else if (env == 2) {
            Config.setMiniPreView();
        }
        UMMin min = new UMMin(hdImageUrl);//分享到小程序的缩略图URL
        min.setPath(path);//分享到小程序的路径
        min.setUserName(originalId);//分享到小程序的原始id(默认为正式版，测试版或开发版通过Config.setMiniTest()或Config.setMiniPreView()切换)
        // Unlike in the other share methods, no compressFormat is set on this thumbnail.
        UMImage thumbImage = new UMImage(activity, thumb);//分享的本地缩略图
        min.setTitle(title);//小程序消息的title
        min.setDescription(desp);//小程序消息的description
        min.setThumb(thumbImage);//小程序消息封面图片
        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                // Each relay checks for null, so passing a null callback simply drops the events.
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                if (callback != null)
                    callback.onFinish();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                if (callback != null)
                    callback.onError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                if (callback != null)
                    callback.onCancel();
            }
        };

        // Mini-program cards go only to WEIXIN; timeline posting is not offered by this method.
        new ShareAction(activity).withMedia(min).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).share();
    }

    /**
     * Shares a link to QQ as a web card: url is the target, title and desp are the text, and thumb
     * is the PNG preview. callback must not be null.
     */
    @Override
    public void shareWebByQQ(Activity activity, String url, String title, String desp, byte[] thumb, final RequestStateListener callback) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setDescription(desp);//描述

        UMImage image = new UMImage(activity, thumb);
        image.compressFormat = Bitmap.CompressFormat.PNG;
        web.setThumb(image);  //缩略图

        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                callback.onStart();
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                callback.onFinish();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                callback.onError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                callback.onCancel();
            }
        };

        new ShareAction(activity).withMedia(web).setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener).share();
    }

    /**
     * QQ Zone variant of shareWebByQQ; only the platform differs.
     */
    @Override
    public void shareWebByQQZone(Activity activity, String url, String title, String desp, byte[] thumb, final RequestStateListener callback) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(desp);
        UMImage image = new UMImage(activity, thumb);
        image.compressFormat = Bitmap.CompressFormat.PNG;
        web.setThumb(image);  //缩略图
        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                callback.onStart();
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                callback.onFinish();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                callback.onError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                callback.onCancel();
            }
        };

        new ShareAction(activity).withMedia(web).setPlatform(SHARE_MEDIA.QZONE).setCallback(shareListener).share();
    }

    /**
     * Weibo variant of shareWebByQQ, sent to SHARE_MEDIA.SINA.
     */
    @Override
    public void shareWebByWB(Activity activity, String url, String title, String desp, byte[] thumb, final RequestStateListener callback) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(desp);
        UMImage image = new UMImage(activity, thumb);
        image.compressFormat = Bitmap.CompressFormat.PNG;
        web.setThumb(image);  //缩略图
        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                callback.onStart();
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                callback.onFinish();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                callback.onError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                callback.onCancel();
            }
        };

        new ShareAction(activity).withMedia(web).setPlatform(SHARE_MEDIA.SINA).setCallback(shareListener).share();
    }

    /**
     * Web card to WeChat. As in shareImgByWeiXin, only timeline == 1 selects WEIXIN_CIRCLE.
     */
    @Override
    public void shareWebByWeiXin(Activity activity, int timeline, String url, String title, String desp, byte[] thumb, final RequestStateListener callback) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(desp);
        UMImage image = new UMImage(activity, thumb);
        image.compressFormat = Bitmap.CompressFormat.PNG;
        web.setThumb(image);  //缩略图
        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                callback.onStart();
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                callback.onFinish();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                callback.onError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                callback.onCancel();
            }
        };

        new ShareAction(activity).withMedia(web).setPlatform(timeline == 1 ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN).setCallback(shareListener).share();
    }

    /**
     * Starts WeChat login by sending a SendAuth request through the IWXAPI owned by Umeng's WEIXIN
     * handler. The auth response is not handled in this method.
     */
    @Override
    public void weiXinLogin(Activity activity) {
        UMWXHandler handler = (UMWXHandler) UMShareAPI.get(mContext).getHandler(SHARE_MEDIA.WEIXIN);
        final SendAuth.Req req = new SendAuth.Req();
        // Fixed scope and state strings. The state value comes back with the auth response, which
        // lets the receiver match it to this request.
        req.scope = "snsapi_userinfo";
        req.state = "snslogin";
        handler.getWXApi().sendReq(req);
    }

    /**
     * Every support check in this class returns true for any context. The device-dependent checks
     * are the is-installed methods above.
     */
    @Override
    public boolean supportPayToAlipay(Context context) {
        return true;
    }

    @Override
    public boolean supportPayToWeiXin(Context context) {
        return true;
    }

    @Override
    public boolean supportShareImgByQQ(Context context) {
        return true;
    }

    @Override
    public boolean supportShareImgByQQZone(Context context) {
        return true;
    }

    @Override
    public boolean supportShareImgByWB(Context context) {
        return true;
    }

    @Override
    public boolean supportShareImgByWeiXin(Context context) {
        return true;
    }

    @Override
    public boolean supportShareWebByQQ(Context context) {
        return true;
    }

    @Override
    public boolean supportShareWebByQQZone(Context context) {
        return true;
    }

    @Override
    public boolean supportShareWebByWB(Context context) {
        return true;
    }

    @Override
    public boolean supportShareWebByWeiXin(Context context) {
        return true;
    }

    /**
     * Opens a WeChat mini program directly, without sharing. originalId names the mini program,
     * and type is passed through unchanged as miniprogramType.
     */
    @Override
    public void goWXMiniProgram(Activity activity, int type, String originalId) {
        UMWXHandler handler = (UMWXHandler) UMShareAPI.get(mContext).getHandler(SHARE_MEDIA.WEIXIN);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        //拉起小程序页面的路径，空串为小程序首页
        req.path = "";
        //拉起小程序的username
        req.userName = originalId;
        req.miniprogramType = type;//拉起的小程序的类型
        // Uses the same Umeng-held IWXAPI as login and payment.
        handler.getWXApi().sendReq(req);
    }

}
