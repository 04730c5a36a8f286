/*
 * Reports an outcome: success with a string result, cancellation, or error.
 */
package com.mibetro.midrive.app.start.callback;

public interface ResultCallback {
    public void onSuccess(String result);

    public void onCancel();

    public void onError();
}
