/*
 * Shows a scooter card with its name, a fixed icon and its battery level, refreshed both from
 * Observable updates and from a local broadcast, and routes taps through a TouchClickDispatcher.
 * update() receives either a PlatformDevice, which it stores in device and renders from DbService
 * records, or a DevicePluginPage, which it renders with help from the device stored earlier for
 * its fallback name. The battery receiver is registered on attach and removed on detach. The
 * receiver and both click handlers read the device field that update() sets.
 */
package com.mibetro.electricscooter.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.manager.DbService;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.model.DBDeviceDetail;
import com.mibetro.electricscooter.model.DevicePluginPage;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.controls.TouchClickDispatcher;
import com.mibetro.midrive.base.ui.controls.TouchEventListener;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.util.NavigationUtils;

import java.util.Observable;

public class ELSTDeviceSnapshotView extends DeviceSnapshotView implements TouchEventListener {

    /**
     * Intent extra key holding a device id; the battery receiver compares it with the id of the
     * device shown here.
     */
    public static final String EXTRA_DEVICE = "extra_device";
    /**
     * Created in init() during construction, so it already exists when onFinishInflate() registers
     * click targets on it.
     */
    private TouchClickDispatcher gestureHelper;

    private Context context;
    private TextView nameView;
    private ImageView deviceIconView;
    private TextView electricityView;

    private PlatformDevice device;

    /**
     * Refreshes the battery text only when the broadcast's device id matches the shown device,
     * reading the state of charge from DbManager rather than from the intent.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mibetro.electricsooter.device.battery.changed".equals(action)) {
                String deviceId = intent.getStringExtra(EXTRA_DEVICE);
                if (device != null && !TextUtils.isEmpty(deviceId) && deviceId.equals(device.getDeviceId())) {
                    Integer electricity = DbManager.getInstance(getContext()).getDeviceDetail(deviceId).getMainBatterySoc();
                    // A null state of charge renders as "--", and a value of 80 renders as "80%",
                    // inside the elst_electricity_left string.
                    electricityView.setText(ELSTDeviceSnapshotView.this.context.getString(R.string.elst_electricity_left,
                            electricity == null ? "--" : (electricity + "%")));
                }
            }
        }
    };

    /**
     * Keeps the receiver from being registered or unregistered twice if attach and detach
     * callbacks repeat.
     */
    private boolean attached;
    /**
     * Built in init() with the single battery-changed action; it must exist before the first
     * onAttachedToWindow() registers the receiver.
     */
    private IntentFilter filter;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(batteryReceiver, filter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attached) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(batteryReceiver);
            attached = false;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up here rather than in the constructor because they exist only
        // once inflation has finished.
        nameView = (TextView) findViewById(R.id.name);
        deviceIconView = (ImageView) findViewById(R.id.device_icon);
        deviceIconView.setImageResource(R.mipmap.elst_ic_snapshot_device);
        electricityView = (TextView) findViewById(R.id.electricity_left);

        // Opens the device page only when the device id is non-empty and DbService holds a record
        // for it with a MAC address; taps that ClickThrottle reports as fast are dropped.
        gestureHelper.setClickListener(R.id.view_device, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (!TextUtils.isEmpty(device.getDeviceId())) {
                    DBDevice rideOsDevice = DbService.getInstance(getContext()).getDevice(device.getDeviceId());
                    if (rideOsDevice != null && !TextUtils.isEmpty(rideOsDevice.getMacAddress())) {
                        openDevicePage();
                    }
                }
            }
        });
        // 点击设备详情按钮，直接打开设备详情
        gestureHelper.setClickListener(R.id.ivDeviceDetails, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                // Navigates only for a device that DbService already stores, passing the
                // PlatformDevice as the "device" parcelable to the /plugin/deviceDetails route.
                if (device != null && !TextUtils.isEmpty(device.getDeviceId())
                        && DbService.getInstance(getContext()).getDevice(device.getDeviceId()) != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device", device);
                    NavigationUtils.navigateInContext("/plugin/deviceDetails", getContext(), bundle);
                }
            }
        });
    }

    /**
     * Observer callback; a null argument, or an object of any other type, leaves the view
     * unchanged.
     */
    @Override
    public void update(Observable observable, Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof PlatformDevice) {
            device = (PlatformDevice) object;
            DBDevice rideOsDevice = DbService.getInstance(getContext()).getDevice(device.getDeviceId());
            DBDeviceDetail deviceDetail = DbService.getInstance(getContext()).getDeviceDetail(device.getDeviceId());
            // A stored nickname wins; otherwise the label is the plugin type name plus the last
            // four characters of the device id, so id "SN00012345" with type name T shows
            // "T-2345".
            if (rideOsDevice != null && !TextUtils.isEmpty(rideOsDevice.getDeviceNickName())) {
                nameView.setText(rideOsDevice.getDeviceNickName());

            } else {
                String deviceTypeName = getDeviceTypeName(device);
                String deviceLabel;
                deviceLabel = deviceTypeName + "-" + device.getDeviceId().substring(device.getDeviceId().length() - 4);
                nameView.setText(deviceLabel);
            }
            deviceIconView.setImageResource(R.mipmap.elst_ic_snapshot_device);
            Integer electricity = null;
            // Without a stored detail record the battery text shows "--".
            if (deviceDetail!=null){
                electricity = deviceDetail.getMainBatterySoc();
            }
            electricityView.setText(context.getString(R.string.elst_electricity_left, electricity == null ? "--" : (electricity + "%")));

        } else if (object instanceof DevicePluginPage) {
            DevicePluginPage devicePage = (DevicePluginPage) object;
            if (!TextUtils.isEmpty(devicePage.getDeviceNickName())) {
                nameView.setText(devicePage.getDeviceNickName());
            } else {
                String deviceTypeName = getDeviceTypeName(device);
                nameView.setText(deviceTypeName + "-" + device.getDeviceId().substring(device.getDeviceId().length() - 4));
            }
            Integer electricity = devicePage.getMainBatterySoc();
            electricityView.setText(context.getString(R.string.elst_electricity_left, electricity == null ? "--" : (electricity + "%")));
        }
    }

    /**
     * Starts the main activity for the current device id and plugin; the activity and lifecycle
     * state it is given are not used.
     */
    private io.reactivex.functions.BiConsumer<CustomActivity, Lifecycle.State> clickAction = new io.reactivex.functions.BiConsumer<CustomActivity, Lifecycle.State>() {

        @Override
        public void accept(CustomActivity activity, Lifecycle.State state) {
            ScooterUtils.startMainActivity(getContext(), device.getDeviceId(), device.getPlugin());
        }
    };

    /**
     * Shared by all three constructors: creates the touch dispatcher with this view as listener,
     * keeps the context used for string formatting, and builds the broadcast filter.
     */
    private void init(Context context) {
        gestureHelper = new TouchClickDispatcher(context, this);
        this.context = context;
        filter = new IntentFilter();
        filter.addAction("com.mibetro.electricsooter.device.battery.changed");
    }

    /**
     * Both touch methods defer to the dispatcher, which knows the click targets registered in
     * onFinishInflate().
     */
    @Override
    public boolean hasTouchTarget(float x, float y) {
        return gestureHelper.hasTouchTarget(x, y);
    }

    @Override
    public boolean dispatchTouch(float x, float y) {
        return gestureHelper.dispatchTouch(x, y);
    }

    public ELSTDeviceSnapshotView(Context context) {
        super(context);
        init(context);
    }

    public ELSTDeviceSnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ELSTDeviceSnapshotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Uses the plugin name resolved through ScooterUtils; when the device names no plugin, one is
     * looked up by device id, and if none is found a single space is returned, giving labels like
     * " -2345".
     */
    private String getDeviceTypeName(PlatformDevice device) {
        String label;
        if (TextUtils.isEmpty(device.getPlugin())) {
            // 未指定插件时按设备ID查找插件
            IPlatformPlugin plugin = ScooterUtils.getPluginForDevice(getContext(), device.getDeviceId());
            if (plugin != null) {
                label = plugin.getPluginName();
            } else {
                label = " ";
            }
        } else {
            label = ScooterUtils.getPluginName(getContext(), device.getPlugin());
        }
        return label;
    }

    private void openDevicePage() {
         ActivityManager.getInstance().addResumeListener(Lifecycle.State.RESUMED, clickAction);
         ActivityManager.getInstance().removeResumeListener(Lifecycle.State.RESUMED, clickAction);
    }
}
