/*
 * An activity that declares nothing itself, so it behaves exactly as BaseActivity.
 */
package com.mibetro.dashcam.ui.activity.ble;

import com.mibetro.dashcam.ui.BaseActivity;

public class BleDeviceSelectActivity extends BaseActivity {
}
