/*
 * Provides the Observable.create body for the upload step. Each subscription binds the upload
 * service and hands the emitter to a new QiniuServiceConnection, whose listener later emits and
 * completes. Disposing the stream unbinds the service.
 */
package com.mibetro.midrive.app.mine.userinfo;

import android.content.Context;
import android.content.Intent;

import com.mibetro.midrive.app.model.UploadAvatarQiNiuToken;
import com.mibetro.midrive.base.model.MaiCommonResult;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

class QiniuUploadSubscriber implements ObservableOnSubscribe<MaiCommonResult<UploadAvatarQiNiuToken>> {
    final UserInfoEditActivity activity;
    final Intent intent;
    /**
     * The token result from the previous step; it is emitted unchanged when the upload succeeds.
     */
    final MaiCommonResult<UploadAvatarQiNiuToken> result;

    QiniuUploadSubscriber(UserInfoEditActivity activity, Intent intent, MaiCommonResult<UploadAvatarQiNiuToken> result) {
        this.activity = activity;
        this.intent = intent;
        this.result = result;
    }

    @Override
    public void subscribe(@NonNull ObservableEmitter<MaiCommonResult<UploadAvatarQiNiuToken>> emitter) throws Exception {
        final QiniuServiceConnection connection = new QiniuServiceConnection(this, emitter);
        // BIND_AUTO_CREATE starts the service if it is not running; the upload begins only in
        // onServiceConnected.
        activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // Disposal unbinds the service. RxJava also runs this cancellable when the emitter
        // completes, so unbindQuietly can be called a second time.
        emitter.setCancellable(connection::unbindQuietly);

    }
}
