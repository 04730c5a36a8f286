package com.mibetro.midrive.base.ui.mvp;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter of one view. Requests run off the main thread and report back on it; once the view
 * is detached, results are dropped and running requests are disposed.
 */
public abstract class BasePresenter<V extends BaseView> {
    private V view;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private int running;

    public void attachView(V view) {
        this.view = view;
        onInit();
    }

    public void detachView() {
        disposables.clear();
        view = null;
        onDetach();
    }

    protected void onInit() {
    }

    protected void onDetach() {
    }

    public V getView() {
        return view;
    }

    public boolean isViewDetached() {
        return view == null;
    }

    /**
     * True while a request of this presenter runs.
     */
    public boolean isBusy() {
        return running > 0;
    }

    /**
     * With showLoading the view shows its loading dialog until the request ends.
     */
    protected <T> void request(final boolean showLoading, Observable<T> observable, final RequestCallback<T> callback) {
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
                running++;
                if (showLoading && view != null) {
                    view.showCircleProgress();
                }
                if (callback instanceof LifecycleRequestCallback) {
                    ((LifecycleRequestCallback<T>) callback).onStart();
                }
            }

            @Override
            public void onNext(T result) {
                if (view != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (view != null) {
                    callback.onError(e);
                }
                end();
            }

            @Override
            public void onComplete() {
                end();
            }

            private void end() {
                running--;
                if (showLoading && view != null) {
                    view.hideCircleProgress();
                }
                if (view != null && callback instanceof LifecycleRequestCallback) {
                    ((LifecycleRequestCallback<T>) callback).onFinish();
                }
            }
        });
    }
}
