/*
 * Process-wide singleton that picks which compression dialog presenter to build from a firmware
 * code string. getInstance creates the single instance lazily, and createPresenter returns a new
 * presenter on every call.
 */
package com.mibetro.dashcam.util;

import com.mibetro.dashcam.ui.contract.Loadable;
import com.mibetro.dashcam.ui.presenter.impl.CompressionDialogCallback;
import com.mibetro.dashcam.ui.presenter.impl.CompressionDialogPresenter;
import com.mibetro.dashcam.ui.presenter.impl.HevcCompressionDialogPresenter;
import com.mibetro.midrive.base.ui.BaseProjectActivity;

/**
 * Description : 根据设备的不同选择不同的CompressionDialogPresenter实现类
 */

public class PresenterFactory {

    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile PresenterFactory instance;

    public static PresenterFactory getInstance() {
        if (instance == null) {
            synchronized (PresenterFactory.class) {
                if (instance == null) {
                    instance = new PresenterFactory();
                }
            }
        }
        return instance;
    }

    public Loadable createPresenter(BaseProjectActivity activity, String fwCode, CompressionDialogCallback callback) {
        // Exact, case-sensitive matches on three firmware codes. Any other code, including null,
        // falls through to HevcCompressionDialogPresenter.
        if ("Mai1500HisiDashCam".equals(fwCode) || "Mai1500HisiDashCamIntl".equals(fwCode)
                || "Mai2200HisiDashCam".equals(fwCode)) {
            return new CompressionDialogPresenter(activity, fwCode, callback);
        } else {
            return new HevcCompressionDialogPresenter(activity, fwCode, callback);
        }
    }

}
