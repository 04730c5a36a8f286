/*
 * Installs a global RxJava error handler. An UndeliverableException is unwrapped to its cause. IO,
 * socket and interrupt errors are dropped. Null-pointer, illegal-argument and illegal-state errors
 * go to CrashHandler as if they were uncaught on the current thread. Anything else is logged.
 */
package com.mibetro.midrive.base.ui.controls;

import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.net.SocketException;

public class UndeliverableErrorHandler {

    private UndeliverableErrorHandler() {
    }

    /**
     * Replaces any handler already set in RxJavaPlugins, so it must be called again if another one
     * is installed later.
     */
    public static void install() {
        RxJavaPlugins.setErrorHandler(e -> {
            if (e instanceof UndeliverableException) {
                e = e.getCause();
            }
            if (e instanceof IOException || e instanceof SocketException) {
                // network errors are ignored
                return;
            } else if (e instanceof InterruptedException) {
                return;
            } else if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                // This takes the uncaught-exception path: a trace file is written, then the
                // handler kept by CrashHandler.init takes over, or the process is killed if there
                // is none.
                CrashHandler.getInstance().uncaughtException(Thread.currentThread(), e);
                return;
            } else if (e instanceof IllegalStateException) {
                CrashHandler.getInstance().uncaughtException(Thread.currentThread(), e);
                return;
            }
            AppLog.logError("|UndeliverableException|" + AppHelper.getStackTraceString(e));
        });
    }
}
