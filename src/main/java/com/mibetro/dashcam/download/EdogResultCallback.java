/*
 * Reports that an operation finished, or that it failed with a message.
 */
package com.mibetro.dashcam.download;

public interface EdogResultCallback {
    void onFinish();
    void onFail(String msg);
}
