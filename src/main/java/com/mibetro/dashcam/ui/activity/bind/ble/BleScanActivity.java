/*
 * Runs a Bluetooth LE scan for the dash cams chosen by category or by plugin name, with looping
 * ripple and rotation animations while it runs. The models to look for are gathered into (type,
 * module) pairs and handed to the search; each match that passes the support check is pushed
 * through an Observable and collected on the main thread into foundDevices. When the search
 * completes or errors, onScanFinished reads that list and either shows the failure panel or
 * forwards the list to BleScanResultActivity. The views are looked up in onCreate before the first
 * scan starts, and the retry view reruns the same startScan path.
 */
package com.mibetro.dashcam.ui.activity.bind.ble;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.ui.activity.bind.GuideBaseActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.util.RxUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;
import com.xiaomi.miot.core.bluetooth.ble.callback.SearchCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class BleScanActivity extends GuideBaseActivity {

    private ImageView waveView1;
    private ImageView waveView2;
    private ImageView waveView3;
    private ImageView scanIcon;
    private View retryView;
    private View scanContainer;
    private View scanFailContainer;

    /**
     * Kept as an ArrayList because putParcelableArrayListExtra takes an ArrayList; it is filled
     * only in the subscriber's onNext, which the composed transformer moves to the main thread.
     */
    private ArrayList<BleDevice> foundDevices = new ArrayList<>();

    private void clearWaveAnimations() {
        // Only waveView1 is checked; the four views are assigned together in onCreate, so one
        // non-null reference stands for all of them.
        if (waveView1 != null) {
            waveView1.clearAnimation();
            waveView2.clearAnimation();
            waveView3.clearAnimation();
            scanIcon.clearAnimation();
        }
    }

    private void onScanFinished() {
        // An empty list means nothing passed the support filter before the search completed or
        // failed, so the failure panel replaces the scanning panel.
        if (foundDevices == null || foundDevices.size() <= 0) {
            clearWaveAnimations();
            scanIcon.setImageResource(R.mipmap.dc_ic_bluetooth_scan_fail);
            scanContainer.setVisibility(View.GONE);
            scanFailContainer.setVisibility(View.VISIBLE);
            // The Y delta goes from 0.7 of the panel's own height back to 0 in 200 ms, so the
            // failure panel slides up into place as it appears.
            TranslateAnimation shakeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0);
            shakeAnimation.setDuration(200);
            scanFailContainer.startAnimation(shakeAnimation);
        } else {
            // The whole collected list is handed over and this screen finishes, so going back
            // skips the scan.
            Intent intent = createIntent(BleScanResultActivity.class);
            intent.putParcelableArrayListExtra(BleScanResultActivity.EXTRA_RESULT_LIST, foundDevices);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The three rings and the icon rotation all use 800 ms cycles that repeat without end; they
     * run until clearWaveAnimations stops them.
     */
    private void startWaveAnimations() {
        startWave1Animation();
        startWave2Animation();
        startWave3Animation();
        startRotateAnimation();
    }

    /*
     * 第一层光圈扩散动画
     */
    private void startWave1Animation() {
        // Each ring's scale range starts where the previous ring's ends (1 to 1.89, 1.89 to 3.64,
        // 3.64 to 4.89), and its alpha does too (0.16 to 0.08 to 0.04 to 0), so the three views
        // together look like one ripple fading as it widens.
        AnimationSet animationSet = new AnimationSet(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 1.89f, 1.0f, 1.89f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // A repeat count of -1 is Animation.INFINITE; it is set on each child because the set
        // itself is not given a repeat count.
        scaleAnimation.setRepeatCount(-1);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.16f, 0.08f);
        alphaAnimation.setRepeatCount(-1);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(800);
        animationSet.setInterpolator(new LinearInterpolator());

        waveView1.startAnimation(animationSet);
    }

    /*
     * 第二层光圈扩散动画
     */
    private void startWave2Animation() {
        AnimationSet animationSet = new AnimationSet(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.89f, 3.64f, 1.89f, 3.64f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(-1);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.08f, 0.04f);
        alphaAnimation.setRepeatCount(-1);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(800);
        animationSet.setInterpolator(new LinearInterpolator());

        waveView2.startAnimation(animationSet);
    }

    /*
     * 第三层光圈扩散动画
     */
    private void startWave3Animation() {
        AnimationSet animationSet = new AnimationSet(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(
                3.64f, 4.89f, 3.64f, 4.89f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(-1);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.04f, 0);
        alphaAnimation.setRepeatCount(-1);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(800);
        animationSet.setInterpolator(new LinearInterpolator());

        waveView3.startAnimation(animationSet);
    }

    /*
     * 扫描旋转动画
     */
    private void startRotateAnimation() {
        AnimationSet animationSet = new AnimationSet(true);

        // Pivots at half the icon's width and height turn it in place; with the linear
        // interpolator it turns at one full turn per 800 ms with no easing at the cycle seams.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(-1);

        animationSet.addAnimation(rotateAnimation);
        animationSet.setDuration(800);
        animationSet.setInterpolator(new LinearInterpolator());

        scanIcon.startAnimation(animationSet);
    }

    /**
     * Resetting the icon and the visible panel first lets retry reuse this method after a failed
     * scan has switched the icon and panels.
     */
    private void startScan() {
        scanIcon.setImageResource(R.mipmap.dc_ic_bluetooth_scan);
        scanContainer.setVisibility(View.VISIBLE);
        scanFailContainer.setVisibility(View.GONE);
        startWaveAnimations();

        List<Pair<Integer, Integer>> devices = new ArrayList<>();
        // A category of 0 or more widens the search to every dash cam in that category that
        // supports BLE and can register its plugin; otherwise only the single dash cam for the
        // plugin name is searched.
        if (getCategory() >= 0) {
            List<DashCam> cams = DashCamManager.getInstance(this).getDashCamsByCategory(getCategory());
            for (DashCam cam : cams) {
                if (cam.supportBLE() && BaseApplication.from(this).canRegisterPlugin(cam)) {
                    devices.addAll(buildDeviceTypeList(cam));
                }
            }
        } else {
            DashCam dashCam = DashCamManager.getInstance(this).getDashCamByPlugin(getPluginName());
            devices.addAll(buildDeviceTypeList(dashCam));
        }

        addDisposable(Observable.create(new ObservableOnSubscribe<BleDevice>() {
            @Override
            public void subscribe(final ObservableEmitter<BleDevice> emitter) throws Exception {
                // The search is called with 10000 as its limit, and both onFailed and onStop
                // complete the stream, so a failed search ends in onScanFinished like a finished
                // one.
                BluetoothManager.get().searchBleByMiBeacon(devices, new SearchCallback() {
                    @Override
                    public void onFailed(int errorCode) {
                        emitter.onComplete();
                    }

                    @Override
                    public void onFound(BleDevice bleDevice) {
                        // A found device is mapped back to a dash cam by its type and model, and
                        // it is emitted only if its channel is supported for that dash cam; others
                        // are dropped silently.
                        DashCam dashCam = DashCamManager.getInstance(BleScanActivity.this).findDashCamSupporting(
                                new DeviceType(bleDevice.deviceType, bleDevice.deviceModel));
                        if (DashCamUtils.isDeviceSupported(bleDevice.deviceChannel, dashCam)) {
                            emitter.onNext(bleDevice);
                        }
                    }

                    @Override
                    public void onStop() {
                        emitter.onComplete();
                    }
                }, 10000);
            }
        }).compose(RxUtils.ioToMainThread()).subscribe(bleDevice -> {
            // The search may report the same device more than once, so contains, which relies on
            // BleDevice's equals, keeps each device in the list only once.
            if (!foundDevices.contains(bleDevice)) {
                foundDevices.add(bleDevice);
            }
        }, throwable -> {
            onScanFinished();
        }, () -> {
            onScanFinished();
        }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_ble_scan);
        setTitle("");

        String devicetypeName;
        // The same category-or-plugin choice as in startScan picks the name shown in both the
        // scanning and failure messages.
        if (getCategory() >= 0) {
            devicetypeName = DashCamUtils.getCategoryName(this, getCategory());
        } else {
            devicetypeName = DashCamUtils.getPluginName(this, getPluginName());
        }
        ((TextView) findViewById(R.id.scanning)).setText(getString(R.string.dc_ble_scan_info_2, devicetypeName));
        ((TextView) findViewById(R.id.scan_fail)).setText(getString(R.string.dc_ble_scan_fail, devicetypeName));

        waveView1 = (ImageView) findViewById(R.id.iv_wave_1);
        waveView2 = (ImageView) findViewById(R.id.iv_wave_2);
        waveView3 = (ImageView) findViewById(R.id.iv_wave_3);
        scanIcon = (ImageView) findViewById(R.id.iv_ble_scan);
        retryView = findViewById(R.id.retry);
        scanContainer = findViewById(R.id.scan_container);
        scanFailContainer = findViewById(R.id.scan_fail_container);
        // Retry goes back through startScan, which restarts the animations and search.
        findViewById(R.id.retry).setOnClickListener(v -> {
            startScan();
        });
        // Called last, because startScan uses the view fields assigned just above.
        startScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any running search when the screen is destroyed, as can happen while a scan is in
        // progress, for example after the list has been handed on and finish called.
        BluetoothManager.get().stopSearch();
    }

    /**
     * Expects a non-null dash cam; each supported DeviceType becomes one pair of type first and
     * module second, in the order given by supportList.
     */
    private List<Pair<Integer, Integer>> buildDeviceTypeList(DashCam dashCam) {
        List<Pair<Integer, Integer>> deviceTypes = new ArrayList<>();
        for (DeviceType deviceType : dashCam.supportList()) {
            deviceTypes.add(new Pair<Integer, Integer>(deviceType.getType(), deviceType.getModule()));
        }
        return deviceTypes;
    }

}
