/*
 * Single-method callback that HevcCompressionDialogPresenter calls whenever either of its dialogs
 * is dismissed.
 */
package com.mibetro.dashcam.ui.presenter.impl;

public interface CompressionDialogCallback {
    void onDismissed();
}
