/*
 * Turns one connection attempt into an Observable that emits a single Boolean and then completes:
 * true once the session is CONNECTED, false if it ends in DISCONNECTED or AUTH_FAILED.
 */
package com.mibetro.dashcam.ble;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class SessionConnectSource implements ObservableOnSubscribe<Boolean> {

    private DashcamDeviceHelper helper;
    ObservableEmitter<Boolean> emitter;
    /**
     * CONNECTING and AUTHING are ignored; each terminal state removes the listener before
     * emitting. A null or disposed emitter just unregisters it.
     */
    StateListener listener = new StateListener() {
        @Override
        public void onStateChanged(int state) {
            if(emitter != null && !emitter.isDisposed()) {
                if (state == BleConstants.STATE_CONNECTED) {
                    SessionConnectSource.this.helper.removeStateListener(this);
                    emitter.onNext(true);
                    emitter.onComplete();
                } else if (state == BleConstants.STATE_DISCONNECTED || state == BleConstants.STATE_AUTH_FAILED) {
                    SessionConnectSource.this.helper.removeStateListener(this);
                    emitter.onNext(false);
                    emitter.onComplete();
                }
            }else{
                SessionConnectSource.this.helper.removeStateListener(this);
            }
        }
    };

    /**
     * -1 means unset; the tuned connect overload is used only when all three values are
     * non-negative, so an interval of 0 still counts as set.
     */
    private int connInterval = -1;
    private int connWindow = -1;
    private long connTimeout = -1;

    public SessionConnectSource(DashcamDeviceHelper helper) {
        this.helper = helper;
    }

    public SessionConnectSource(DashcamDeviceHelper helper, int interval, int window, long timeOut) {
        this.helper = helper;
        this.connInterval = interval;
        this.connWindow = window;
        this.connTimeout = timeOut;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        // An already connected session completes at once without a listener. Otherwise the
        // listener and emitter are set before connect(), since connect() changes state
        // synchronously (CONNECTING, or AUTH_FAILED when authSync finds no user).
        if(helper.getState() == BleConstants.STATE_CONNECTED){
            emitter.onNext(true);
            emitter.onComplete();
        }else{
            helper.addStateListener(listener);
            this.emitter = emitter;
            if(connInterval >= 0 && connWindow >= 0 && connTimeout >= 0){
                helper.connect(connInterval,connWindow,connTimeout);
            }else {
                helper.connect();
            }
        }
    }
}
