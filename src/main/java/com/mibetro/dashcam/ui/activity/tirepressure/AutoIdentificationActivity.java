/*
 * Scans over Bluetooth LE for a tire pressure sensor advertising under a fixed device name, and
 * spins a status image while the scan runs. When a matching advertisement arrives, it publishes
 * the sensor ID on the "sensor_id" bus channel. onResume checks that Bluetooth is on: if it is
 * off, a dialog offers to cancel or open the settings; if it is on, the animation and the scan
 * start. onPause cancels the animation and stops the scan, so each resume starts both again. The
 * scan callback holds this activity only weakly, and it closes this screen together with
 * QRCodeActivity on a match or when the scan stops.
 */
package com.mibetro.dashcam.ui.activity.tirepressure;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.BleScanner2;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.xiaomi.miot.ble.beacon.Beacon;
import com.xiaomi.miot.ble.beacon.BeaconItem;

import java.lang.ref.WeakReference;

import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * 胎压传感器自动识别
 */
public class AutoIdentificationActivity extends BaseActivity {

    private ImageView statusImage;

    /**
     * Built lazily by startRotateAnimation and set back to null in onPause, so every resume gets a
     * newly built animator.
     */
    private ObjectAnimator rotateAnimator;

    public static Intent newIntent(Context context) {
        return new Intent(context, AutoIdentificationActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_auto_identification);
        setTitle(getString(R.string.dc_automatic_identification));
        initViews();
    }

    private void initViews() {
        statusImage = findViewById(R.id.ivStatus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        BleScanner2.getInstance().stopScan2();
    }

    @Override
    protected void onResume() {
        super.onResume();

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // No scan is started while Bluetooth is off. The confirm button only opens the settings.
        // Coming back from them runs onResume again, which checks the adapter once more.
        if (!bluetoothAdapter.isEnabled()) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessageText((CharSequence) getString(R.string.bluetooth_closed));
            // Cancel leaves the whole screen, because nothing can be scanned without Bluetooth.
            messageDialog.setLeftButton(getString(R.string.cancel), v -> {
                finish();
            });
            messageDialog.setRightButton(getString(R.string.confirm), v -> {
                AppHelper.openBluetoothSettings(this);
                messageDialog.dismiss();
            });
            messageDialog.show();
        } else {
            startRotateAnimation();
            startScan();
        }
    }

    private void startScan() {
        // Only devices advertising exactly this name reach the callback. The match is narrowed
        // further in handleScanRecord.
        ScanFilter scanFilter = new ScanFilter.Builder().setDeviceName("BHSENS").build();
        // The callback's onStop treats the end of this scan as a timeout and closes the flow.
        BleScanner2.getInstance().startScan(scanFilter, new SensorScanCallback(this), 30000);
    }

    private void startRotateAnimation() {
        // Reuses the animator between calls within one resume. onPause clears it.
        if (rotateAnimator == null) {
            // 创建属性动画，设置旋转属性
            rotateAnimator = ObjectAnimator.ofFloat(statusImage, "rotation", 0f, 360f);
            rotateAnimator.setDuration(1000); // 设置动画持续时间为1秒
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE); // 重复执行动画
        }
        // start() runs the animation from 0 to 360 degrees, one turn per second, repeating until
        // it is cancelled.
        rotateAnimator.start();
    }

    /**
     * A static nested class with a WeakReference, so the scanner's listener does not keep the
     * activity alive after it is gone. Each callback checks for null before using it.
     */
    private static final class SensorScanCallback implements BleScanner2.ScanListener {
        private final WeakReference<AutoIdentificationActivity> activityRef;

        public SensorScanCallback(AutoIdentificationActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResult(int callbackType, @NonNull ScanResult scanResult) {
            // Results without a parsed scan record carry no bytes to inspect, so they are dropped.
            ScanRecord scanRecord = scanResult.getScanRecord();
            if (scanRecord == null) {
                return;
            }
            handleScanRecord(scanRecord);
        }

        @Override
        public void onStop() {
            AutoIdentificationActivity activity = activityRef.get();
            if (activity != null) {
                activity.showSnackRes(R.string.dc_scan_timeout);
                // Shows the timeout message, then passes both QRCodeActivity and this class to
                // finishActivities. This is the same call used after a successful match.
                BaseProjectActivity.finishActivities(activity, true, QRCodeActivity.class.getName(),
                        AutoIdentificationActivity.class.getName());
            }
        }

        @Override
        public void onError(int i) {
            // Only a message is shown. The animation keeps running until onPause cancels it.
            AutoIdentificationActivity activity = activityRef.get();
            if (activity != null) {
                activity.showSnackRes(R.string.dc_make_sure_the_bluetooth_is_on);
            }
        }

        private void handleScanRecord(ScanRecord scanRecord) {
            // The raw advertisement bytes are handed to Beacon, which splits them into the items
            // looped over below.
            byte[] serviceData = scanRecord.getBytes();
            Beacon beacon = new Beacon(serviceData);
            for (BeaconItem item : beacon.mItems) {
                // A sensor item must be 14 long with type 255 (manufacturer-specific data in BLE
                // advertising), with leading bytes 3 and 6. Byte 4 must format as "A9" or "93".
                // %02X formats a negative byte as unsigned, so the byte -87 formats as "A9".
                if (item.len == 14 && item.type == 255
                        && item.bytes[0] == 3
                        && item.bytes[1] == 6
                        && ("A9".equals(String.format("%02X", item.bytes[4]))
                        || "93".equals(String.format("%02X", item.bytes[4])))) {
                    // Bytes 4 to 7 become eight uppercase hex digits. For example, bytes A9 12 34
                    // 56 give "A9123456", with the same A9/93 prefix the manual and QR screens
                    // check.
                    String sensorId = String.format("%02X%02X%02X%02X",
                            item.bytes[4],
                            item.bytes[5],
                            item.bytes[6],
                            item.bytes[7]);
                    // Posted on the same "sensor_id" channel that InputSensorIdActivity and
                    // QRCodeActivity use, so whoever observes it gets the ID from any of the three
                    // entry paths.
                    LiveDataBus.getInstance()
                            .with("sensor_id", String.class)
                            .postValue(sensorId);
                    AutoIdentificationActivity activity = activityRef.get();
                    if (activity != null) {
                        BaseProjectActivity.finishActivities(activity, true, QRCodeActivity.class.getName(),
                                AutoIdentificationActivity.class.getName());
                    }
                }
            }
        }
    }
}
