/*
 * Turns a tapped cloud notification or a system push payload into navigation. Both entry points
 * parse the payload into a CloudNotification with fastjson, stop quietly when that fails, and post
 * type 1 items on the "notify_msg_count_increased" bus channel. The click path then calls
 * dispatchNotification directly. The system push path instead passes the parsed object to
 * MainActivity in a bundle. dispatchNotification opens the message detail screen for type 1, after
 * checking that the message belongs to the logged-in user, or an advertisement web page for type
 * 3.
 */
package com.mibetro.midrive.app.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.mine.notifymsg.MsgDetailActivity;
import com.mibetro.midrive.app.model.CloudNotification;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.view.ToastHelper;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;

public class NotificationActions {
    public static final String TAG = "NotificationActions";

    /**
     * extras is the CloudNotification JSON itself. Any parse error is caught and leaves cn null,
     * so a bad payload ends the click with nothing shown.
     */
    public static void handleNotificationClick(Context context, String action, String extras) {
        AppLog.logDebug(TAG, "handler click notification bar " + extras);
        CloudNotification cn = null;
        try {
            cn = JSON.parseObject(extras, CloudNotification.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cn == null) {
            return;
        }
        // getType returns an Integer, so it is null-checked before the comparison unboxes it. The
        // bus post happens before navigation and does not depend on whether navigation succeeds.
        if (cn.getType() != null && cn.getType() == 1) {
            LiveDataBus.getInstance()
                    .with("notify_msg_count_increased", CloudNotification.class)
                    .postValue(cn);
        }
        dispatchNotification(context, cn);

    }

    /**
     * systemPush is a whole push document; the CloudNotification sits two levels down, at
     * body.custom, e.g. {"body":{"custom":{...}}}.
     */
    public static void handleSystemPush(Activity context, String systemPush) {
        AppLog.logDebug(TAG, "handlerSystemPush " + systemPush);
        if (TextUtils.isEmpty(systemPush)) {
            return;
        }
        CloudNotification cn = null;
        try {
            // If "body" or "custom" is missing, getJSONObject yields null and the chained call
            // throws; the catch turns that into a null cn.
            cn = JSON.parseObject(JSON.parseObject(systemPush)
                    .getJSONObject("body")
                    .getJSONObject("custom").toString(), CloudNotification.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cn == null) {
            return;
        }
        if (cn.getType() != null && cn.getType() == 1) {
            LiveDataBus.getInstance()
                    .with("notify_msg_count_increased", CloudNotification.class)
                    .postValue(cn);
        }

        // Nothing is dispatched here; the notification goes to MainActivity as a Parcelable under
        // "notification_des".
        Bundle bundle = new Bundle();
        bundle.putParcelable("notification_des", cn);
        AppHelper.startActivity(context, MainActivity.class, bundle);
    }


    /**
     * Routes by type: 1 opens the message detail, 3 opens an advertisement page, and any other
     * type, including 2, does nothing. The null check keeps the unboxing on the next lines from
     * throwing.
     */
    public static void dispatchNotification(Context context, CloudNotification cn) {
        if (cn == null || cn.getType() == null) {
            return;
        }
        UserToken userToken = LoginManager.getInstance().getUserToken();
        int type = cn.getType();
        switch (type) {
            // 消息中心通知
            case 1: {
                NotifyMsg notifyMsg = null;
                try {
                    // The content field is itself a JSON string that holds the NotifyMsg.
                    notifyMsg = JSON.parseObject(cn.getContent(), NotifyMsg.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (notifyMsg == null) {
                    return;
                }
                // The detail opens only when the message's userId equals the logged-in user's. No
                // login, a missing userId or another account's id all show the "expired" toast
                // instead.
                if (notifyMsg.getUserId() == null
                        || userToken == null
                        || !notifyMsg.getUserId().equals(userToken.userID)) {
                    ToastHelper.getInstance().showMessage(context, context.getString(R.string.notification_expired));
                    return;
                }

                openMessageDetail(context, notifyMsg);
                break;
            }
            // 广告通知
            case 3: {
                // Starts empty, so a parse failure and a missing key both end at the isEmpty
                // check.
                String advertisementId = "";
                try {
                    advertisementId = JSON.parseObject(cn.getContent()).getString("advertisementId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(advertisementId)) {
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("url", buildAdvertisementUrl(context, advertisementId));
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity,
                // such as an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }
            default:
        }
    }

    private static void openMessageDetail(Context context, NotifyMsg notifyMsg) {
        notifyMsg.getType();
        Intent intent = new Intent();
        intent.setClass(context, MsgDetailActivity.class);
        // The whole NotifyMsg is serialized back to JSON and passed as the string extra
        // "notify_detail".
        String json = JSON.toJSONString(notifyMsg);

        intent.putExtra("notify_detail", json);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    private static String buildAdvertisementUrl(Context context, String advertisementId) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("advertisementId", advertisementId);
        body.addParam("category", 1);
        // The result is host + fixed path + body.toString() appended as one path segment. The body
        // carries the token parameters plus advertisementId and category 1.
        return AppConfigManager.getInstance().getHost() + "/advertisementApi/goAdvertisementPage/" + body.toString();
    }

    /**
     * Types 1 and 3 get the "see" label; 2 and every other value get the "know" label.
     */
    public static String getActionText(Context context, Integer type) {
        if (type == 1) {
            return context.getString(R.string.notification_see);
        } else if (type == 2) {
            return context.getString(R.string.notification_know);
        } else if (type == 3) {
            return context.getString(R.string.notification_see);
        }
        return context.getString(R.string.notification_know);
    }
}
