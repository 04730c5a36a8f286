package com.mibetro.midrive.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives the result of FFmpegCMDService.getVideoInfo: null when the file could not be probed.
 */
public interface VideoInfoListener extends IInterface {

    void onVideoInfo(FFmpegVideoInfo videoInfo) throws RemoteException;

    abstract class VideoInfoCallbackStub extends Binder implements VideoInfoListener {
        private static final String DESCRIPTOR = "com.mibetro.midrive.remote.VideoInfoListener";

        public VideoInfoCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
