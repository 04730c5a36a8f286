/*
 * Links a bound upload service to one Rx emitter. On connection it casts the binder to WebBridge,
 * installs a QiniuUploadListener and submits the file path, CDN file name and upload token;
 * results come back only through that listener.
 */
package com.mibetro.midrive.app.mine.feedback;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mibetro.midrive.base.service.callback.WebBridge;
import com.mibetro.midrive.base.util.AppLog;

import io.reactivex.ObservableEmitter;

class UploadServiceConnection implements ServiceConnection {
    final UploadServiceSubscriber subscriber;
    final ObservableEmitter emitter;

    UploadServiceConnection(UploadServiceSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }

    /**
     * Can run twice, once from a listener callback and once from the emitter's cancellable on
     * dispose. Unbinding a connection that is already unbound throws IllegalArgumentException on
     * Android, which is caught and printed here.
     */
    public void unbind() {
        try {
            subscriber.activity.unbindService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AppLog.logDebug("FeedBackActivity", "in ServiceConnection onServiceConnected");
        WebBridge webBridge = (WebBridge) service;
        webBridge.setCallback(new QiniuUploadListener(UploadServiceConnection.this));
        webBridge.submit(subscriber.file.getAbsolutePath(), subscriber.token.getCdnFileName(), subscriber.token.getUploadToken());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only logs; results are signalled to the emitter only through QiniuUploadListener.
        AppLog.logDebug("FeedBackActivity", "in ServiceConnection onServiceDisconnected");
    }
}
