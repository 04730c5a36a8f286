/*
 * Static default bodies for two BleManagerCallbacks methods, each taking the callbacks object
 * first: the battery value callback does nothing, and battery-level notifications default to off.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

public final class BleManagerCallbackDefaults {

	@Deprecated
	public static void $default$onBatteryValueReceived(final BleManagerCallbacks callbacks,
											  final BluetoothDevice device, final int value) {
	}

	@Deprecated
	public static boolean $default$shouldEnableBatteryLevelNotifications(final BleManagerCallbacks callbacks,
																final BluetoothDevice device) {
		return false;
	}
}
