/*
 * Device card for a tire pressure device that fills in its name and bound car from observer
 * updates and routes taps through a TouchClickDispatcher. update accepts either a PlatformDevice,
 * which sets the device and its name, or a DeviceWholeDetail, which only refreshes the car line;
 * these are the same two payload types DeviceRefreshTask notifies. On each update the nickname and
 * car details are read back from DatabaseService by device id. Tap handlers open the device screen
 * after a Bluetooth check, pass a device rebuilt from the stored record to
 * BaseApplication.onDeviceToggle, or navigate to the details page.
 */
package com.mibetro.tirepressure.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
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
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.CarserviceAccountcar;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DeviceWholeDetail;
import com.mibetro.tirepressure.plugin.TirePressureUtils;

import java.util.Observable;

import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;

public class TriePressureSnapshotView extends DeviceSnapshotView implements TouchEventListener {
    private TextView nameText;
    private ImageView deviceIcon;
    /**
     * Built in every constructor, so it exists before onFinishInflate registers click targets on
     * it.
     */
    private TouchClickDispatcher clickHandler;
    private View carView;
    private TextView carInfoText;
    /**
     * Set by a PlatformDevice update. The click handlers and updateCarInfo read it, so they depend
     * on that update having arrived.
     */
    private PlatformDevice platformDevice;

    public TriePressureSnapshotView(Context context) {
        super(context);
        initClickHandler(context);
    }

    public TriePressureSnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickHandler(context);
    }

    public TriePressureSnapshotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClickHandler(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameText = (TextView) findViewById(R.id.name);
        deviceIcon = findViewById(R.id.device_icon);
        carView = findViewById(R.id.device_car);
        carInfoText = findViewById(R.id.device_car_info);
        // Opens the device screen only when the device has an id and a record stored in
        // DatabaseService.
        clickHandler.setClickListener(R.id.device_connect, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(platformDevice.getDeviceId()) && null != DatabaseService.getInstance(getContext()).loadDevice(platformDevice.getDeviceId())) {
                    bindResumeAction();
                }
            }
        });
        // Builds a new PlatformDevice from the stored record and hands it to
        // BaseApplication.onDeviceToggle with false. The plugin comes from the current device or,
        // if that is empty, from a lookup by device id. Without a stored record nothing happens.
        clickHandler.setClickListener(R.id.device_car, new OnClickListener() {
            @Override
            public void onClick(View v) {
                DBDevice dbDevice = DatabaseService.getInstance(getContext()).loadDevice(platformDevice.getDeviceId());
                if (dbDevice != null) {
                    PlatformDevice pd = new PlatformDevice();
                    pd.setDeviceId(dbDevice.getDeviceId());
                    pd.setName(dbDevice.getNickName());
                    pd.setAccountCarId(dbDevice.getAccountCarId());
                    if (TextUtils.isEmpty(platformDevice.getPlugin())) {
                        pd.setPlugin(TirePressureUtils.getPluginForDevice(getContext(), platformDevice.getDeviceId()).getPlugin());
                    } else {
                        pd.setPlugin(platformDevice.getPlugin());
                    }
                    pd.setBindTime(dbDevice.getBindTime());
                    pd.setBindAblity(dbDevice.getBindAblity());
                    pd.setBindAblityName(dbDevice.getBindAblityName());
                    pd.setBindType(dbDevice.getBindType());
                    BaseApplication.from(getContext()).onDeviceToggle(pd, false);
                }
            }
        });
        // Passes the current device under the "device" key to the details route.
        clickHandler.setClickListener(R.id.ivDeviceDetails, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (platformDevice != null) {
                    Bundle extras = new Bundle();
                    extras.putParcelable("device", platformDevice);
                    NavigationUtils.navigateInContext("/plugin/deviceDetails", getContext(), extras);
                }

            }
        });
        // When the app reports no car support, INVISIBLE hides the car row but keeps its space in
        // the layout.
        if (!BaseApplication.from(getContext()).isSupported("car")) {
            carView.setVisibility(INVISIBLE);
        }

    }

    @Override
    public void update(Observable o, Object arg) {
        // Null payloads are ignored, and payloads of any other type fall through without effect.
        if (arg == null) return;
        if (arg instanceof PlatformDevice) {
            platformDevice = (PlatformDevice) arg;
            String deviceName;
            // The plugin name comes from a lookup by device id when the device carries no plugin,
            // and otherwise from its own plugin.
            if (TextUtils.isEmpty(platformDevice.getPlugin())) {
                IPlatformPlugin pdp = TirePressureUtils.getPluginForDevice(getContext(), platformDevice.getDeviceId());
                deviceName = pdp.getPluginName();
                pdp.getPlugin();
            } else {
                deviceName = TirePressureUtils.getPluginName(getContext(), platformDevice.getPlugin());
                platformDevice.getPlugin();
            }
            DBDevice device = DatabaseService.getInstance(getContext()).loadDevice(platformDevice.getDeviceId());
            // A stored nickname takes priority over the generated name.
            if (device != null && !TextUtils.isEmpty(device.getNickName())) {
                nameText.setText(device.getNickName());
            } else {
                // Default name: plugin name plus digits taken from the end of the device id
                deviceName = (deviceName + "-"
                        + platformDevice.getDeviceId().substring(platformDevice.getDeviceId().length() - 5, platformDevice.getDeviceId().length() - 3)
                        + platformDevice.getDeviceId().substring(platformDevice.getDeviceId().length() - 2));
                // Example: id 0123456789 gives "<plugin name>-5689", skipping the third-last
                // character. An id shorter than five characters makes substring throw
                // StringIndexOutOfBoundsException.
                nameText.setText(deviceName);
            }
            // The car line is refreshed for both payload types.
            updateCarInfo();
        } else if (arg instanceof DeviceWholeDetail) {
            updateCarInfo();
        }
    }

    @Override
    public boolean dispatchTouch(float eventX, float eventY) {
        return clickHandler.dispatchTouch(eventX, eventY);
    }

    @Override
    public boolean hasTouchTarget(float eventX, float eventY) {
        return clickHandler.hasTouchTarget(eventX, eventY);
    }

    private void initClickHandler(Context context) {
        clickHandler = new TouchClickDispatcher(context, this);
    }

    /**
     * Re-reads the stored record, so a nickname saved after a later detail refresh replaces the
     * name shown.
     */
    private void updateCarInfo() {
        DBDevice device = DatabaseService.getInstance(getContext()).loadDevice(platformDevice.getDeviceId());
        if (device != null && !TextUtils.isEmpty(device.getNickName())) {
            nameText.setText(device.getNickName());
        }
        CarserviceAccountcar carInfo = null;
        // Car details are a JSON string fetched from BaseApplication by account car id and parsed
        // into CarserviceAccountcar.
        if (device != null && device.getAccountCarId() != null) {
            String deviceName = BaseApplication.from(getContext()).getDeviceName(device.getAccountCarId());
            if (!TextUtils.isEmpty(deviceName)) {
                carInfo = JSON.parseObject(deviceName, CarserviceAccountcar.class);
            }
        }
        if (carInfo != null) {
            // Text choice: name and license through the formatted string, otherwise whichever one
            // is present, otherwise the raw account car id. Without car details, the line prompts
            // the user to bind a car.
            if (!TextUtils.isEmpty(carInfo.getCarName()) && !TextUtils.isEmpty(carInfo.getCarLicenseCode())) {
                carInfoText.setText(getResources().getString(R.string.tp_snapshot_car_bind_info, carInfo.getCarName(),
                        carInfo.getCarLicenseCode()));
            } else if (!TextUtils.isEmpty(carInfo.getCarName())) {
                carInfoText.setText(carInfo.getCarName());
            } else if (!TextUtils.isEmpty(carInfo.getCarLicenseCode())) {
                carInfoText.setText(carInfo.getCarLicenseCode());
            } else {
                // device is non-null here, because carInfo is only parsed when a stored record
                // exists.
                carInfoText.setText(String.valueOf(device.getAccountCarId()));
            }
        } else {
            carInfoText.setText(R.string.tp_bind_car);
        }
    }

    /**
     * Given an activity and a lifecycle state, runs the Bluetooth environment check in that
     * activity, passing an action that opens the device screen for this device's id.
     */
    private BiConsumer resumeAction = new BiConsumer<CustomActivity, Lifecycle.State>() {
        @Override
        public void accept(CustomActivity activity, Lifecycle.State pair) throws Exception {
            AppHelper.checkBluetoothEnvironment(activity, null, new Action() {
                @Override
                public void run() throws Exception {
                    TirePressureUtils.openDeviceActivity(getContext(), platformDevice.getDeviceId());
                }
            });
        }
    };

    private void bindResumeAction() {
        ActivityManager.getInstance().addResumeListener(Lifecycle.State.RESUMED, resumeAction);
        ActivityManager.getInstance().removeResumeListener(Lifecycle.State.RESUMED, resumeAction);
    }
}
