package com.mibetro.midrive.base.ui.mvp;

/**
 * What every presenter may ask of its view.
 */
public interface BaseView {
    void showCircleProgress();

    void hideCircleProgress();

    void showSnack(String message);

    /**
     * A notice from the presenter, such as the error of a failed request.
     */
    void onEventReceived(Object event);
}
