/*
 * Lifecycle observer whose six callbacks are wired by @OnLifecycleEvent, so a registered
 * implementation receives ON_CREATE through ON_DESTROY with the owner that sent them. It also
 * declares start() and bindSuccessCallback, which takes an RxJava Consumer of Boolean.
 */
package com.mibetro.dashcam.ui.contract;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.functions.Consumer;

public interface BindableObserver extends LifecycleObserver {

    void start();

    void bindSuccessCallback(Consumer<Boolean> success);

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy(LifecycleOwner owner);
}
