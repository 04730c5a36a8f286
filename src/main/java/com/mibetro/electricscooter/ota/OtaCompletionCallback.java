/*
 * Callback that runs once a queued sequence of frames has been sent.
 */
package com.mibetro.electricscooter.ota;

interface OtaCompletionCallback {
    void call();
}
