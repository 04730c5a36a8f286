/*
 * Turns upload callbacks into one emission on the connection's emitter, then completes it and
 * unbinds the service. Success passes on the original token result, so the next step can confirm
 * the upload with the same descriptor. Failure and onEvent emit null instead. Progress values from
 * onEventWithValue are ignored.
 */
package com.mibetro.midrive.app.mine.userinfo;

import com.mibetro.midrive.base.service.callback.JsCallback;
import com.mibetro.midrive.base.util.AppLog;

import org.json.JSONObject;

class QiniuUploadListener implements JsCallback {
    final QiniuServiceConnection connection;

    QiniuUploadListener(QiniuServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onEventWithData(String event, JSONObject data) {
        AppLog.logDebug(UserInfoEditActivity.TAG, "qiniuUploader Success::" + data);

        // Emits the token result that started the upload, not the callback data, which is only
        // logged.
        connection.emitter.onNext(connection.subscriber.result);
        connection.emitter.onComplete();
        // Unbinds after completing, because the service is no longer needed once the result has
        // been emitted.
        connection.unbindQuietly();
    }

    @Override
    public void onEventWithValue(String event, double value) {

    }

    @Override
    public void onFailure(String error) {
        AppLog.logDebug(UserInfoEditActivity.TAG, "onUploadFailed::" + error);
        // Failure and onEvent both emit null and complete, in the same order as the success path.
        connection.emitter.onNext(null);
        connection.emitter.onComplete();
        connection.unbindQuietly();
    }

    @Override
    public void onEvent(String event) {
        AppLog.logDebug(UserInfoEditActivity.TAG, "onUploadCancelled::" + event);
        connection.emitter.onNext(null);
        connection.emitter.onComplete();
        connection.unbindQuietly();
    }
}
