/*
 * Receives EdogStatus updates through onStatusChanged. Because it is a LifecycleObserver with
 * @OnLifecycleEvent on each lifecycle callback, an implementation added to a Lifecycle also gets
 * ON_CREATE through ON_DESTROY, each with the owner that dispatched it.
 */
package com.mibetro.dashcam.ui.contract;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.mibetro.dashcam.model.EdogStatus;

public interface EdogStatusObserver extends LifecycleObserver {
    void onStatusChanged(EdogStatus status);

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
