package com.mibetro.dashcam.ui.contract;

import com.mibetro.dashcam.ui.view.SdStatusDialog;

/**
 * Registers three callback types declared in SdStatusDialog; the method names do not match the
 * callback type names.
 */
public interface ViewListenerRegistry {

    void addOnItemListener(SdStatusDialog.FormatRetryCallback callback);

    void addOnModeListener(SdStatusDialog.StatusCallback callback);

    void addOnStateListener(SdStatusDialog.FormatCallback callback);
}
