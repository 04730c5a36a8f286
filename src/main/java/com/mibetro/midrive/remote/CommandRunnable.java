package com.mibetro.midrive.remote;

import android.os.RemoteException;

import tv.danmaku.ijk.media.player.pragma.Pragma;

class CommandRunnable implements Runnable {
    final FFmpegCMDService service;
    final CmdListener listener;
    final FFmpegCMDParam param;
    long duration;
    StringBuilder logBuffer;
    /**
     * Pragma holds its log callback weakly, so the runnable keeps it while the command runs.
     */
    CommandLogCallback logCallback;

    CommandRunnable(FFmpegCMDService service, CmdListener listener, FFmpegCMDParam param) {
        this.service = service;
        this.listener = listener;
        this.param = param;
        // -1 marks the input duration as not yet known.
        this.duration = -1;
        this.logBuffer = new StringBuilder();
    }

    @Override
    public void run() {
        FFmpegCMDService.loadLibraries();
        logCallback = new CommandLogCallback(this);
        // Set before the call so every log line of this command reaches the callback, and cleared
        // after the result is reported.
        Pragma.setLogCallback(logCallback);
        if (Pragma.FFmpegExec(param.cmdArgs) == 0) {
            try {
                listener.onSuccess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            try {
                listener.onFailure();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Pragma.setLogCallback(null);
    }
}
