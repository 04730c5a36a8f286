/*
 * Listener for a transfer that receives progress values, state changes given as the STATE_
 * constants, and completion.
 */
package com.mibetro.electricscooter.ota;

public interface TransferListener {
    int STATE_PREPARING = 0x01;

    int STATE_SENDING = 0x02;

    int STATE_WAITING = 0x03;

    int STATE_VERIFYING = 0x04;

    int STATE_RETRY = 0x05;

    int STATE_FAILED = 0x09;

    void onProgress(int progress);

    void onStateChanged(int state);

    void onComplete();
}
