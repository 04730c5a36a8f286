/*
 * Declares prepare, reset, cancel and connect operations, plus getters returning a DBDevice and a
 * DBDeviceInfo.
 */
package com.mibetro.dashcam.ui.contract;

import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;

public interface DeviceConnector {
    void prepare();

    void reset();

    void cancel();

    void connect();

    DBDeviceInfo getDeviceInfo();

    DBDevice getDevice();
}
