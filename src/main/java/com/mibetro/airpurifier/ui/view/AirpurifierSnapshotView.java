/*
 * Renders a device card with its name, icon and bound car, and routes taps on its parts. Observer
 * updates carry either a PlatformDevice, which sets the device and rebuilds name and icon, or a
 * DeviceWholeDetail, which only rereads the stored record. Name and car text come from the
 * DatabaseService record for the device id, with the car read as JSON through the application.
 * Taps are dispatched by view id through a TouchClickDispatcher whose listeners are set in
 * onFinishInflate. The handlers and refreshDetails expect a PlatformDevice update to have set
 * device first.
 */
package com.mibetro.airpurifier.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.CarserviceAccountcar;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DeviceWholeDetail;
import com.mibetro.airpurifier.util.AirPurifierUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.controls.TouchClickDispatcher;
import com.mibetro.midrive.base.ui.controls.TouchEventListener;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.NavigationUtils;

import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;

import java.util.Observable;

public class AirpurifierSnapshotView extends DeviceSnapshotView implements TouchEventListener {

    private TextView nameText;
    private ImageView deviceIcon;
    private View carView;
    private TextView carInfoText;
    private PlatformDevice device;
    /**
     * Created in every constructor because onFinishInflate registers the click listeners on it.
     */
    private TouchClickDispatcher gestureHelper;

    public AirpurifierSnapshotView(Context context) {
        super(context);
        initGestureHelper(context);
    }

    public AirpurifierSnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureHelper(context);
    }

    public AirpurifierSnapshotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureHelper(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameText = (TextView) findViewById(R.id.name);
        deviceIcon = (ImageView) findViewById(R.id.device_icon);
        carView = findViewById(R.id.device_car);
        carInfoText = (TextView) findViewById(R.id.device_car_info);
        gestureHelper.setClickListener(R.id.device_connect, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only devices with an id and a stored record go on to register the resume action.
                if (!TextUtils.isEmpty(device.getDeviceId())) {
                    DBDevice dbDevice = DatabaseService.getInstance(getContext()).loadDevice(device.getDeviceId());
                    if (dbDevice != null) {
                        registerResumeAction();
                    }
                }
            }
        });
        gestureHelper.setClickListener(R.id.device_car, new OnClickListener() {
            @Override
            public void onClick(View v) {
                DBDevice dbDevice = DatabaseService.getInstance(getContext()).loadDevice(device.getDeviceId());
                if (dbDevice != null) {
                    // Builds a new PlatformDevice from the stored record rather than reusing
                    // device. The plugin is taken from device when set, otherwise resolved by
                    // device id. The application is then asked to toggle it with false.
                    PlatformDevice platformDevice = new PlatformDevice();
                    platformDevice.setDeviceId(dbDevice.getDeviceId());
                    platformDevice.setName(dbDevice.getNickName());
                    platformDevice.setAccountCarId(dbDevice.getAccountCarId());
                    if (TextUtils.isEmpty(device.getPlugin())) {
                        IPlatformPlugin platformPlugin = AirPurifierUtils.getPluginForDevice(getContext(), device.getDeviceId());
                        platformDevice.setPlugin(platformPlugin.getPlugin());
                    } else {
                        platformDevice.setPlugin(device.getPlugin());
                    }
                    platformDevice.setBindTime(dbDevice.getBindTime());
                    platformDevice.setBindAblity(dbDevice.getBindAblity());
                    platformDevice.setBindAblityName(dbDevice.getBindAblityName());
                    platformDevice.setBindType(dbDevice.getBindType());
                    BaseApplication.from(getContext()).onDeviceToggle(platformDevice, false);
                }
            }
        });
        gestureHelper.setClickListener(R.id.ivDeviceDetails, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device", device);
                    NavigationUtils.navigateInContext("/plugin/deviceDetails", getContext(), bundle);
                }
            }
        });
        if (!BaseApplication.from(getContext()).isSupported("car")) {
            // INVISIBLE rather than GONE keeps the car area's space in the layout.
            carView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        String name = null;
        String plugin = null;
        // Null payloads are ignored, and payloads of other types fall through both branches
        // without effect.
        if (data == null) {
            return;
        }
        if (data instanceof PlatformDevice) {
            device = (PlatformDevice) data;
            // When the device carries no plugin, plugin id and display name are resolved from the
            // device id; otherwise the name is looked up for the given plugin.
            if (TextUtils.isEmpty(device.getPlugin())) {
                IPlatformPlugin platformPlugin = AirPurifierUtils.getPluginForDevice(getContext(), device.getDeviceId());
                name = platformPlugin.getPluginName();
                plugin = platformPlugin.getPlugin();
            } else {
                name = AirPurifierUtils.getPluginName(getContext(), device.getPlugin());
                plugin = device.getPlugin();
            }

            DBDevice dbDevice = DatabaseService.getInstance(getContext()).loadDevice(device.getDeviceId());
            // Without a nickname, the name is the plugin name, a dash, the fifth and fourth
            // characters from the end of the id, then the last two, skipping the third last. For
            // example, id abcdef1234 with name N gives N-f134. The id needs at least five
            // characters.
            if (dbDevice != null && !TextUtils.isEmpty(dbDevice.getNickName())) {
                nameText.setText(dbDevice.getNickName());
            } else {
                // Fallback name: plugin name plus characters taken from the end of the device id
                name += "-" + device.getDeviceId().substring(device.getDeviceId().length() - 5, device.getDeviceId().length() - 3) + device.getDeviceId().substring(device.getDeviceId().length() - 2);
                nameText.setText(name);
            }

            // Only these two plugin ids change the icon; other plugins keep whatever image was set
            // before.
            if ("MaiAirPurifier".equals(plugin)) {
                deviceIcon.setImageResource(R.mipmap.ap_ic_mai_snapshot_device);
            } else if ("Mai2AirPurifier".equals(plugin)) {
                deviceIcon.setImageResource(R.mipmap.ap_ic_mai2_snapshot_device);
            }
            refreshDetails();
        } else if (data instanceof DeviceWholeDetail) {
            // The detail payload itself is not read; refreshDetails rereads the database, so this
            // relies on the record being saved before the notification.
            refreshDetails();
        }
    }

    private void initGestureHelper(Context context) {
        gestureHelper = new TouchClickDispatcher(context, this);
    }

    @Override
    public boolean hasTouchTarget(float x, float y) {
        return gestureHelper.hasTouchTarget(x, y);
    }

    @Override
    public boolean dispatchTouch(float x, float y) {
        return gestureHelper.dispatchTouch(x, y);
    }

    private void refreshDetails() {
        // Applies a nickname when one exists but never writes the fallback name, so the text set
        // in update stays.
        DBDevice dbDevice = DatabaseService.getInstance(getContext()).loadDevice(device.getDeviceId());
        if (dbDevice != null && !TextUtils.isEmpty(dbDevice.getNickName())) {
            nameText.setText(dbDevice.getNickName());
        }

        CarserviceAccountcar car = null;
        if (dbDevice != null && dbDevice.getAccountCarId() != null) {
            // The application returns car data as a JSON string keyed by the account car id,
            // parsed here with fastjson; an empty string leaves car null.
            String carJson = BaseApplication.from(getContext()).getDeviceName(dbDevice.getAccountCarId());
            if (!TextUtils.isEmpty(carJson)) {
                car = JSON.parseObject(carJson, CarserviceAccountcar.class);
            }
        }

        if (car != null) {
            // Shows name and license together when both exist, else whichever exists, else the raw
            // account car id; for example, a car with only a license shows just that license. car
            // is set only when dbDevice is non-null, so the last branch can read it.
            if (!TextUtils.isEmpty(car.getCarName()) && !TextUtils.isEmpty(car.getCarLicenseCode())) {
                carInfoText.setText(getResources().getString(R.string.ap_snapshot_car_bind_info, car.getCarName(), car.getCarLicenseCode()));
            } else if (!TextUtils.isEmpty(car.getCarName())) {
                carInfoText.setText(car.getCarName());
            } else if (!TextUtils.isEmpty(car.getCarLicenseCode())) {
                carInfoText.setText(car.getCarLicenseCode());
            } else {
                carInfoText.setText(String.valueOf(dbDevice.getAccountCarId()));
            }
        } else {
            // No stored record, no car id or no car data all show the bind-car prompt.
            carInfoText.setText(R.string.ap_bind_car);
        }
    }

    /**
     * Receives the resumed activity and runs the Bluetooth environment check on it. The action it
     * passes opens this device's main activity.
     */
    private BiConsumer resumeAction = new BiConsumer<CustomActivity, Lifecycle.State>() {
        @Override
        public void accept(CustomActivity target, Lifecycle.State flag) throws Exception {
            AppHelper.checkBluetoothEnvironment(target, null, new Action() {
                @Override
                public void run() throws Exception {
                    AirPurifierUtils.openMainActivity(getContext(), device.getDeviceId());
                }
            });
        }
    };

    private void registerResumeAction() {
        ActivityManager.getInstance().addResumeListener(Lifecycle.State.RESUMED, resumeAction);
        ActivityManager.getInstance().removeResumeListener(Lifecycle.State.RESUMED, resumeAction);
    }
}
