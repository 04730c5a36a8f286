/*
 * Connects the upload service to an RxJava emitter. Once the service binds, its binder is treated
 * as a WebBridge and given a QiniuUploadListener. It is then asked to upload the cropped avatar
 * file, using the CDN file name and upload token from the subscriber's token result. The listener
 * later ends the emitter and unbinds through this connection.
 */
package com.mibetro.midrive.app.mine.userinfo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mibetro.midrive.base.service.callback.WebBridge;
import com.mibetro.midrive.base.util.AppLog;

import io.reactivex.ObservableEmitter;

class QiniuServiceConnection implements ServiceConnection {
    /**
     * Holds the activity, the intent and the token result that the upload reads when the service
     * connects.
     */
    final QiniuUploadSubscriber subscriber;
    final ObservableEmitter emitter;

    QiniuServiceConnection(QiniuUploadSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }

    /**
     * Wrapped in try/catch because unbinding can happen twice: once from the listener after a
     * terminal event, and once from the emitter's cancellable. Android throws on unbinding a
     * connection that is no longer registered.
     */
    public void unbindQuietly() {
        try {
            subscriber.activity.unbindService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AppLog.logDebug(UserInfoEditActivity.TAG, "in ServiceConnection onServiceConnected");
        // Assumes the bound service's onBind returns a WebBridge; any other binder fails with
        // ClassCastException here.
        WebBridge webBridge = (WebBridge) service;
        webBridge.setCallback(new QiniuUploadListener(this));
        // The file path is read at connect time, so tmpAvatarFile must still point at the cropped
        // avatar.
        webBridge.submit(subscriber.activity.tmpAvatarFile.getAbsolutePath(), subscriber.result.resultBodyObject.getCdnFileName(), subscriber.result.resultBodyObject.getUploadToken());

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only logs; the emitter is not ended here.
        AppLog.logDebug(UserInfoEditActivity.TAG, "in ServiceConnection onServiceDisconnected");
    }
}
