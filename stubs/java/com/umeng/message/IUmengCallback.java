/*
 * Stand-in for the Umeng push SDK's result callback of enable and disable.
 */
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String errorCode, String errorMessage);
}
