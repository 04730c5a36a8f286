/*
 * Callback for a transfer's outcome: success, integer progress, or failure with its cause.
 */
package com.mibetro.electricscooter.ota;

abstract class TransferCallback<T> {
    public abstract void onSuccess();

    public abstract void onProgress(Integer process);

    public abstract void onFailure(Throwable e);
}
