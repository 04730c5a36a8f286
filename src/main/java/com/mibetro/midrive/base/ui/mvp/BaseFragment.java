package com.mibetro.midrive.base.ui.mvp;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * A base fragment with a presenter: createPresenter() makes it in onCreate, and it is attached to
 * getMvpView() (this fragment, unless overridden) until onDestroy.
 */
public abstract class BaseFragment<V extends BaseView, P extends BasePresenter<V>>
        extends com.mibetro.midrive.base.ui.BaseFragment implements BaseView {

    protected P presenter;

    protected abstract P createPresenter();

    @SuppressWarnings("unchecked")
    protected V getMvpView() {
        return (V) this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attachView(getMvpView());
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onEventReceived(Object event) {
        EventBusBinder.dispatch(this, event);
    }
}
