/*
 * Contract with one hook each for request start, finish, cancel and error.
 */
package com.mibetro.midrive.base.service.callback;

public interface RequestStateListener {

    void onStart();

    void onFinish();

    void onCancel();

    void onError();

}
