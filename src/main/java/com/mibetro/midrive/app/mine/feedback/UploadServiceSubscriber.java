/*
 * Runs once for each subscription: it binds the upload intent with a new UploadServiceConnection
 * that holds this subscription's emitter. The activity, file and token fields are read later by
 * that connection and its listener.
 */
package com.mibetro.midrive.app.mine.feedback;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.mibetro.midrive.app.model.UploadAvatarQiNiuToken;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.io.File;

class UploadServiceSubscriber implements ObservableOnSubscribe<Pair<Boolean, UploadAvatarQiNiuToken>> {
    final FeedBackActivity activity;
    final Intent intent;
    final UploadAvatarQiNiuToken token;
    final File file;

    UploadServiceSubscriber(FeedBackActivity activity, Intent intent, UploadAvatarQiNiuToken token, File file) {
        this.activity = activity;
        this.intent = intent;
        this.token = token;
        this.file = file;
    }

    @Override
    public void subscribe(@NonNull ObservableEmitter<Pair<Boolean, UploadAvatarQiNiuToken>> emitter) throws Exception {
        final UploadServiceConnection connection = new UploadServiceConnection(this, emitter);
        activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // If the subscriber disposes before the upload reports back, the service is unbound and no
        // further result is delivered.
        emitter.setCancellable(connection::unbind);
    }
}
