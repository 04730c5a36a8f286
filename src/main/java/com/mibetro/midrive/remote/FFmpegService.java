package com.mibetro.midrive.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder interface of FFmpegCMDService. Its stub answers in-process callers, which is how
 * FFmpegTasks binds it.
 */
public interface FFmpegService extends IInterface {

    void runCommand(FFmpegCMDParam param, CmdListener listener) throws RemoteException;

    void getVideoInfo(String videoPath, VideoInfoListener callback) throws RemoteException;

    abstract class FFmpegServiceStub extends Binder implements FFmpegService {
        private static final String DESCRIPTOR = "com.mibetro.midrive.remote.FFmpegService";

        public FFmpegServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static FFmpegService asInterface(IBinder binder) {
            return binder == null ? null : (FFmpegService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
