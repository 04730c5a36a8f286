package com.mibetro.midrive.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Reports one command run by FFmpegCMDService: onProgress carries the progress percentage, then
 * onSuccess or onFailure ends the run.
 */
public interface CmdListener extends IInterface {

    void onProgress(int progress) throws RemoteException;

    void onFailure() throws RemoteException;

    void onSuccess() throws RemoteException;

    abstract class CmdListenerStub extends Binder implements CmdListener {
        private static final String DESCRIPTOR = "com.mibetro.midrive.remote.CmdListener";

        public CmdListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
