/*
 * Declares onShow and onHide callbacks for content becoming visible or hidden.
 */
package com.mibetro.dashcam.ui.contract;

public interface Loadable {

    void onShow();

    void onHide();
}
