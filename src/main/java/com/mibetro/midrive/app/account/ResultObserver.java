/*
 * Turns an RxJava observer of MaiCommonResult into two callbacks: onSuccess for a successful
 * result with a non-null body, and onFailure for everything else, including stream errors. When
 * showProgress is true, the activity's circle progress is shown on subscribe and hidden on error
 * or completion.
 */
package com.mibetro.midrive.app.account;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.base.model.MaiCommonResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class ResultObserver<T> implements Observer<MaiCommonResult<T>> {
    private Disposable disposable;
    private BaseActivity activity;
    private Boolean showProgress;

    public ResultObserver(BaseActivity activity){
        this(activity, false);
    }

    public ResultObserver(BaseActivity activity, Boolean showProgress){
        this.activity = activity;
        this.showProgress = showProgress;
    }

    protected void onStart(){

    }

    protected void onFinished(){

    }

    private void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        disposable = d;
        if(showProgress){
            activity.showCircleProgress();
        }
        onStart();
    }

    @Override
    public void onNext(@NonNull MaiCommonResult<T> result) {
        // A successful result with a null body is treated as a failure, so onSuccess never
        // receives null.
        if (result.isSuccess()) {
            if (result.resultBodyObject != null) {
                onSuccess(result.resultBodyObject);
            } else {
                onFailure(result.errorMessage);
            }
        } else {
            onFailure(result.errorMessage);
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        dispose();
        if(showProgress){
            activity.hideCircleProgress();
        }
        // onFinished runs only from onComplete, not after an error; e.getMessage() may pass null
        // to onFailure.
        onFailure(e.getMessage());
    }

    @Override
    public void onComplete() {
        dispose();
        if(showProgress){
            activity.hideCircleProgress();
        }
        onFinished();
    }

    protected abstract void onSuccess(T result);

    protected abstract void onFailure(String errorMsg);
}
