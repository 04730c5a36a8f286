package com.mibetro.midrive.base.ui.controls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;

/**
 * Calls the delegate at most once. It drops the delegate once the dialog window has detached and
 * the messages already queued then, a cancel among them, have run; below API 18 there is no
 * detach hook, so it is kept until the first cancel.
 */
public class CancelListenerWrapper implements DialogInterface.OnCancelListener {

    private OnCancelListener delegate;

    private CancelListenerWrapper(OnCancelListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (delegate != null) {
            delegate.onCancel(dialog);
            delegate = null;
        }
    }

    public static CancelListenerWrapper wrap(OnCancelListener delegate) {
        return new CancelListenerWrapper(delegate);
    }

    public void bindToDialog(Dialog dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            dialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                }

                @Override
                public void onWindowDetached() {
                    if (delegate != null) {
                        // cancel() posts its message before dismiss() detaches the window
                        new Handler(Looper.myLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                delegate = null;
                            }
                        });
                    }
                }
            });
        }
    }
}
