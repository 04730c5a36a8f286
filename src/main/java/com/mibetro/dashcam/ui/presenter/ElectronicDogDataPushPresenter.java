/*
 * Contract for a presenter that is handed EdogStatus updates and follows its host's lifecycle.
 */
package com.mibetro.dashcam.ui.presenter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.mibetro.dashcam.model.EdogStatus;

/**
 * As a LifecycleObserver, an implementation added to an owner's Lifecycle has each annotated
 * method called, with that owner, when the matching event is dispatched; updateEdogStatus is
 * called directly.
 */
public interface ElectronicDogDataPushPresenter extends LifecycleObserver {

    void updateEdogStatus(EdogStatus status);

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy(LifecycleOwner owner);
}
