/*
 * Turns the upload service's callbacks into values on the emitter held by UploadServiceConnection.
 * onEventWithData emits (true, token); onEvent and onFailure emit (false, token). Each of these
 * three then completes the stream and unbinds the service, and onEventWithValue does nothing.
 */
package com.mibetro.midrive.app.mine.feedback;

import android.util.Pair;

import com.mibetro.midrive.base.service.callback.JsCallback;
import com.mibetro.midrive.base.util.AppLog;

import org.json.JSONObject;

class QiniuUploadListener implements JsCallback {
    final UploadServiceConnection connection;

    QiniuUploadListener(UploadServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onEvent(String arg) {
        AppLog.logDebug("FeedBackActivity", "onUploadCancelled::" + arg);
        // A cancellation is reported as a false pair, not an error, so buildQiniuUploadChain turns
        // it into the upload-failed message.
        connection.emitter.onNext(new Pair<>(false, connection.subscriber.token));
        connection.emitter.onComplete();
        connection.unbind();
    }

    @Override
    public void onEventWithValue(String arg0, double arg1) {

    }

    @Override
    public void onEventWithData(String arg, JSONObject data) {
        AppLog.logDebug("FeedBackActivity", "qiniuUploader Success::" + data);
        connection.emitter.onNext(new Pair<>(true, connection.subscriber.token));
        connection.emitter.onComplete();
        connection.unbind();
    }

    @Override
    public void onFailure(String arg) {
        AppLog.logDebug("FeedBackActivity", "onUploadFailed::" + arg);
        connection.emitter.onNext(new Pair<>(false, connection.subscriber.token));
        connection.emitter.onComplete();
        connection.unbind();
    }
}
