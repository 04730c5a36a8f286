/*
 * Shares web pages and images to WeChat chats or Moments, and images to Weibo, through SDK clients
 * created once in the constructor. Each WeChat path wraps the content in a media object and passes
 * it to constructReq, which attaches a thumbnail and picks the scene. ShareByWeiXin(Req) then
 * sends the result. When a thumbnail URL is given, the image loader fetches it asynchronously and
 * the request is sent from the load callback, so no boolean result here reports delivery. The
 * instance also keeps a WeChat pay status value through setWxPayStatus and getWxPayStatus.
 */
package com.mibetro.midrive.app.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.share.SnsManagerApplicationAgent;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.utils.Utils;
import com.mibetro.midrive.base.service.IImageLoader;
import com.mibetro.midrive.base.service.ServiceManager;
import com.mibetro.midrive.base.util.AppLog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage.IMediaObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class SnsManager {
    private IImageLoader mImageLoader;
    private Context mContext;
    /**
     * Stays null when no WeChat app ID is configured; isWXInstalled then returns false, which
     * keeps the share wrappers away from it.
     */
    private IWXAPI mIWXAPI;

    public static final int WX_JIEREN = 1;
    public static final int WX_TRIP = 2;
    /**
     * Holds -1 until setWxPayStatus is called.
     */
    private int WX_PAY_STATUS = -1;

    private static SnsManager Instance = null;
    /**
     * Stays null when no Weibo app ID is configured, so isWBInstalled and handleWeiboResponse do
     * nothing with it.
     */
    private IWeiboShareAPI mWeiboShareAPI;

    /**
     * Each SDK client is created and registered only when its app ID is non-empty, so one platform
     * can be configured without the other.
     */
    public SnsManager(Context context) {
        this.mContext = context;
        this.mImageLoader = ServiceManager.getImageService(context);
        String weixinAppId = SnsManagerApplicationAgent.getInstance(context).getWXAppID();
        if (!TextUtils.isEmpty(weixinAppId)) {
            mIWXAPI = WXAPIFactory.createWXAPI(context, weixinAppId, false);
            mIWXAPI.registerApp(weixinAppId);
        }
        String weiboAppId = SnsManagerApplicationAgent.getInstance(context).getWBAppID();
        if (!TextUtils.isEmpty(weiboAppId)) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, weiboAppId);
            mWeiboShareAPI.registerApp();
        }
    }

    /**
     * The first call builds the instance from the application context; later calls return that
     * instance and ignore their argument.
     */
    public static SnsManager getInstance(Context context) {
        if (Instance == null) {
            Instance = new SnsManager(context.getApplicationContext());
        }
        return Instance;
    }

    /**
     * Shares a web page link to a WeChat chat; returns false without building anything when WeChat
     * is absent, and true once sending has started, even if the thumbnail is still loading.
     */
    public boolean ShareByWeiXin(int from, String url,
            String title, String description, String thumbUrl) {
        boolean res = false;
        if (isWXInstalled()) {
            res = true;
            WXWebpageObject webObj = new WXWebpageObject();
            webObj.webpageUrl = url;
            ShareByWeiXin(from, webObj, title, description, thumbUrl, false);
        } else {
            res = false;
        }
        return res;
    }

    /**
     * Same as the chat link share, but passes timeLine as true so the request targets Moments.
     */
    public boolean ShareByWeiXinTimeline(int from, String url,
            String title, String description, String thumbUrl) {
        boolean res = false;
        if (isWXInstalled()) {
            res = true;
            WXWebpageObject webObj = new WXWebpageObject();
            webObj.webpageUrl = url;
            ShareByWeiXin(from, webObj, title, description, thumbUrl, true);
        } else {
            res = false;
        }
        return res;
    }

    /**
     * Shares a bitmap to a WeChat chat and sends at once; sendByte becomes the thumbnail, and a
     * null sendByte makes constructReq use the launcher icon.
     */
    public boolean ShareByWeiXin(int from, Bitmap sendBitmap, byte[] sendByte,
            String title, String description) {
        boolean res = false;
        if (isWXInstalled()) {
            res = true;
            WXImageObject imgObj = new WXImageObject(sendBitmap);
            ShareByWeiXin(constructReq(imgObj, title, description, from, sendByte, false));
        } else {
            res = false;
        }
        return res;
    }

    public boolean ShareByWeiXinTimeline(int from, Bitmap sendBitmap,
            byte[] sendByte, String title, String description) {
        boolean res = false;
        if (isWXInstalled()) {
            res = true;
            WXImageObject imgObj = new WXImageObject(sendBitmap);
            ShareByWeiXin(constructReq(imgObj, title, description, from, sendByte, true));
        } else {
            res = false;
        }
        return res;
    }

    /**
     * Does not check isWXInstalled itself and always returns true; the wrappers in this class
     * check installation before calling it.
     */
    public boolean ShareByWeiXin(final int from,
            final IMediaObject mediaObject, final String title,
            final String description, String thumbUrl, final boolean timeLine) {
        if (!TextUtils.isEmpty(thumbUrl)) {
            mImageLoader.loadBitmap(thumbUrl, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                        FailReason failReason) {
                    // A failed thumbnail load still shares, with a null thumbnail that
                    // constructReq replaces with the launcher icon.
                    ShareByWeiXin(constructReq(mediaObject, title,
                            description, from, null,
                            timeLine));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                        Bitmap loadBitmap) {
                    // Size is the uncompressed pixel data in KB, not the encoded size; a 100x100
                    // ARGB_8888 bitmap gives 40000 / 1024 ≈ 39.06.
                    float size = loadBitmap.getByteCount() / (1024f);
                    if (size >= 32) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // JPEG quality scales down with size: 39.06 KB gives round(32 / 39.06 *
                        // 100) = 82, 128 KB gives 25, exactly 32 KB gives 100.
                        loadBitmap.compress(
                                Bitmap.CompressFormat.JPEG,
                                Math.round(32f / size * 100f), baos);
                        ShareByWeiXin(constructReq(mediaObject, title,
                                description, from, baos.toByteArray(),
                                timeLine));
                    } else {
                        ShareByWeiXin(constructReq(mediaObject, title,
                                description, from,
                                Utils.Bitmap2Bytes(loadBitmap),
                                timeLine));
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // A cancelled load falls back to the launcher icon thumbnail, the same as a
                    // failure.
                    ShareByWeiXin(constructReq(mediaObject, title,
                            description, from, null,
                            timeLine));
                }
            });
        } else {
            // Without a thumbnail URL the request is built and sent synchronously.
            ShareByWeiXin(constructReq(mediaObject, title, description,
                    from, null, timeLine));
        }
        return true;
    }

    /**
     * Logs the request and hands it to the WeChat API; mIWXAPI must be non-null, which the share
     * wrappers ensure through isWXInstalled.
     */
    public void ShareByWeiXin(Req req) {
        AppLog.logDebug("ShareByWeiXin", "req.checkArgs() = " + req.checkArgs()
                + "req.message =" + req.message.getType()
                + "req.message.thumbData.length =" + req.message.thumbData.length
                + " req.scene=" + req.scene);
        // 调用api接口发送数据到微信
        mIWXAPI.sendReq(req);
    }

    public boolean isWXInstalled() {
        return mIWXAPI != null && mIWXAPI.isWXAppInstalled();
    }

    /**
     * Builds the WeChat send request: the message carries the media object, title and description,
     * plus either the given thumbnail bytes or the encoded launcher icon.
     */
    public Req constructReq(
            IMediaObject mediaObject, String title,
            String desc, int from, byte[] thumbImage, boolean timeLine) {
        WXMediaMessage msg = new WXMediaMessage(mediaObject);
        msg.title = title;
        msg.description = desc;
        if (thumbImage != null) {
            msg.thumbData = thumbImage;
        } else {
            Bitmap thumb = BitmapFactory.decodeResource(
                    mContext.getResources(),
                    R.mipmap.ic_launcher);
            msg.thumbData = Utils.Bitmap2Bytes(thumb);
            // The icon is recycled only after its bytes have been taken, so thumbData does not
            // depend on the bitmap.
            thumb.recycle();
        }
        Req req = new SendMessageToWX.Req();
        // The transaction is the decimal form of from, so WX_TRIP gives "2" and the caller's
        // source can be matched in the reply.
        req.transaction = "" + from;
        req.message = msg;
        // timeLine selects Moments; otherwise the request goes to a chat session.
        if (timeLine) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        return req;
    }

    /**
     * Forwards a Weibo callback intent to the SDK, and does nothing when Weibo was not configured.
     */
    public void handleWeiboResponse(Intent intent,
            IWeiboHandler.Response response) {
        if (mWeiboShareAPI != null) {
            mWeiboShareAPI.handleWeiboResponse(intent, response);
        }
    }

    /**
     * Shares a bitmap to Weibo from the given activity; sendBitmap must be non-null because its
     * size is read to build the thumbnail.
     */
    public boolean ShareByWeibo(Activity activity, Bitmap sendBitmap,
            String title, String description) {
        boolean res = false;
        if (isWBInstalled()) {
            res = true;
            // 初始化微博的分享消息
            WeiboMessage weiboMessage = new WeiboMessage();
            // 设置图片，缩略图大于 32kb 时按比例压缩
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(sendBitmap);
            imageObject.title = title;
            imageObject.description = description;
            // Uses the same size rule as the WeChat thumbnail: 32 KB or more is recompressed as
            // JPEG at quality round(32 / size * 100).
            float size = sendBitmap.getByteCount() / (1024f);
            if (size >= 32) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                sendBitmap.compress(Bitmap.CompressFormat.JPEG,
                        Math.round(32f / size * 100f), baos);
                imageObject.thumbData = baos.toByteArray();
            } else {
                imageObject.thumbData = Utils.Bitmap2Bytes(sendBitmap);
            }
            weiboMessage.mediaObject = imageObject;
            // 初始化从第三方到微博的消息请求
            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;
            // 发送请求消息到微博，唤起微博分享界面
            mWeiboShareAPI.sendRequest(activity, request);

        } else {
            res = false;
        }
        return res;
    }

    public boolean isWBInstalled() {
        return mWeiboShareAPI != null && mWeiboShareAPI.isWeiboAppInstalled();
    }

    public void setWxPayStatus(int payStatus) {
        WX_PAY_STATUS = payStatus;
    }

    public int getWxPayStatus() {
        return WX_PAY_STATUS;
    }
}
