package com.mibetro.dashcam.ble;

/**
 * Receives each state value accepted by DashcamDeviceHelper.setState, one of the BleConstants
 * STATE_ codes.
 */
public interface StateListener {
    /**
     * 状态回调
     */
    void onStateChanged(int state);
}
