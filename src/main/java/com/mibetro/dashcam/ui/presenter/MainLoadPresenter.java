/*
 * Contract for a presenter that runs a load, can cancel it, reports loading, connection and
 * readiness state, and follows its host's lifecycle.
 */
package com.mibetro.dashcam.ui.presenter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * The lifecycle library calls the annotated methods with the owner once an implementation observes
 * that owner's Lifecycle, while load and cancelLoad are called directly.
 */
public interface MainLoadPresenter extends LifecycleObserver {

    boolean isLoading();

    boolean isConnected();

    boolean isReady();

    void cancelLoad();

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

    void load();
}
