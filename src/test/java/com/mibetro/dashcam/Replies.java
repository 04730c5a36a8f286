package com.mibetro.dashcam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mibetro.midrive.base.service.callback.ResponseListener;

/**
 * Collects one answer of a camera request and drives the main looper until it is there (the
 * request goes to the camera stand-in on loopback over a real socket).
 */
class Replies<T> implements ResponseListener<T> {
    volatile boolean done;
    volatile T value;
    volatile Integer errorCode;

    @Override
    public void onResponse(T response) {
        value = response;
        done = true;
    }

    @Override
    public void onError(int code, String message) {
        errorCode = code;
        done = true;
    }

    Replies<T> await() {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline) {
                fail("no answer from the camera");
            }
            Thread.yield();
        }
        return this;
    }
}
