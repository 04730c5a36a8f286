/*
 * Renders a dash cam's summary card and turns taps on its sections into connection, alarm, live
 * view, location, fence, SIM traffic and car binding flows. The host feeds state through update():
 * first a PlatformDevice, which every later call reads, then optional detail objects that refresh
 * the car and 4G text. Taps arrive as coordinates through dispatchTouch and reach the click
 * listeners registered in onFinishInflate, most of which ignore rapid repeats and devices without
 * a stored database record. Network actions share one pattern: check the network and device, show
 * a progress indicator, call a service, hide the indicator, then hand the result to a consumer
 * that opens the next screen. On failure that result is null.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.net.service.FenceService;
import com.mibetro.dashcam.net.service.GetPositionService;
import com.mibetro.dashcam.net.service.GetSimPluginDetailService;
import com.mibetro.dashcam.net.service.GetTutkTokenService;
import com.mibetro.dashcam.offlinedevice.DeleteDevice;
import com.mibetro.dashcam.download.BackgroundChecker;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.CarserviceAccountcar;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DeviceFence;
import com.mibetro.dashcam.model.DevicePosition;
import com.mibetro.dashcam.model.DeviceWholeDetail;
import com.mibetro.dashcam.model.EmptySimList;
import com.mibetro.dashcam.model.SimCardInfo;
import com.mibetro.dashcam.model.SimPluginDetail;
import com.mibetro.dashcam.model.TrackDeviceInfo;
import com.mibetro.dashcam.model.TutkToken;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.alarm.DeviceAlarmActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.LocationTrackActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.P2PMonitorActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.dashcam.ui.activity.fence.DeviceFenceActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.bind.ConnectedDevicesActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.controls.TouchClickDispatcher;
import com.mibetro.midrive.base.ui.controls.TouchEventListener;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.BiConsumer;

import java.util.Observable;

import org.json.JSONObject;

public class DashCamSnapshotView extends DeviceSnapshotView implements TouchEventListener {
    private static final String TAG = DashCamSnapshotView.class.getSimpleName();
    /**
     * Static, so every instance of this view shares it. The connect tap sets it false and the
     * interconnect tap sets it true; openConnect reads it after the permission flow to pick the
     * destination screen.
     */
    private static Boolean interconnectMode;
    private TextView nameView;
    private ImageView detailsView;
    private ImageView deviceIcon;
    private TextView connectStatusView;

    private View carView;
    private TextView carInfoView;
    private View trafficView;
    private TextView fourGStatusView;
    private View fourGDivider;

    private View alarmContainer;
    private View p2pContainer;
    private View locationContainer;
    private View fenceContainer;
    private View interconnectContainer;
    private View helpContainer;

    private TouchClickDispatcher touchDispatcher;
    private PlatformDevice platformDevice;

    /**
     * Handed to ActivityManager's resume listener calls in waitForActivityResume. When invoked, it
     * passes the supplied activity to checkLocationPermission, which leads on to openConnect.
     */
    private BiConsumer<CustomActivity, Lifecycle.State> resumeCallback = new BiConsumer<CustomActivity, Lifecycle.State>() {
        @Override
        public void accept(CustomActivity customActivity, Lifecycle.State state) throws Exception {
            checkLocationPermission(customActivity);
        }
    };

    /**
     * Every constructor creates the touch dispatcher, because onFinishInflate registers its click
     * listeners on it and runs after construction.
     */
    public DashCamSnapshotView(Context context) {
        super(context);
        initDispatcher(context);
    }

    public DashCamSnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDispatcher(context);
    }

    public DashCamSnapshotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDispatcher(context);
    }

    /**
     * Looks up the child views and registers a tap handler per view id with the dispatcher. The
     * optional sections (traffic, alarm, live view, location, fence, interconnect, help) get a
     * listener only when the layout contains them. The handlers dereference platformDevice, so
     * they rely on update() having delivered a PlatformDevice first.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.name);
        detailsView = (ImageView) findViewById(R.id.ivDeviceDetails);
        deviceIcon = (ImageView) findViewById(R.id.device_icon);
        connectStatusView = (TextView) findViewById(R.id.device_connect_status);

        carView = findViewById(R.id.device_car);
        carInfoView = (TextView) findViewById(R.id.device_car_info);
        trafficView = findViewById(R.id.device_traffic);
        fourGStatusView = (TextView) findViewById(R.id.device_4g_status);
        fourGDivider = findViewById(R.id.device_4g_divide);

        alarmContainer = findViewById(R.id.alarm_container);
        p2pContainer = findViewById(R.id.p2p_container);
        locationContainer = findViewById(R.id.location_container);
        fenceContainer = findViewById(R.id.fence_container);

        interconnectContainer = findViewById(R.id.interconnect_container);
        helpContainer = findViewById(R.id.help_container);

        // Connect tap: clears interconnectMode so that openConnect, reached after the permission
        // check, opens the main connection screen for this device rather than the
        // connected-devices list.
        touchDispatcher.setClickListener(R.id.device_connect, v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            // Guard repeated in the handlers: an empty id leaves nothing to act on. The database
            // lookup that follows limits the action to devices stored locally.
            if (TextUtils.isEmpty(platformDevice.getDeviceId())) {
                return;
            }
            DBDevice dbDevice = DeviceDbService.getInstance(getContext()).loadDevice(platformDevice.getDeviceId());
            if (dbDevice != null) {
                interconnectMode = false;
                waitForActivityResume();
            }
        });

        // Passes the current PlatformDevice itself under the "device" key, not a copy rebuilt from
        // the database.
        touchDispatcher.setClickListener(R.id.ivDeviceDetails, v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (TextUtils.isEmpty(platformDevice.getDeviceId())) {
                return;
            }
            DBDevice dbDevice = DeviceDbService.getInstance(getContext()).loadDevice(platformDevice.getDeviceId());
            if (dbDevice != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("device", platformDevice);
                NavigationUtils.navigateInContext("/plugin/deviceDetails", getContext(), bundle);
            }
        });

        // Rebuilds a PlatformDevice from the stored record so the toggle gets the saved nickname,
        // account car id and bind fields. The plugin comes from the current device, or is resolved
        // from the device id when the current one has none.
        touchDispatcher.setClickListener(R.id.device_car, v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (TextUtils.isEmpty(platformDevice.getDeviceId())) {
                return;
            }
            DBDevice dbDevice = DeviceDbService.getInstance(getContext()).loadDevice(platformDevice.getDeviceId());
            if (dbDevice != null) {
                PlatformDevice device = new PlatformDevice();
                device.setDeviceId(dbDevice.getDeviceId());
                device.setName(dbDevice.getNickName());
                device.setAccountCarId(dbDevice.getAccountCarId());
                if (TextUtils.isEmpty(platformDevice.getPlugin())) {
                    device.setPlugin(DashCamUtils.getPluginByDeviceId(getContext(), platformDevice.getDeviceId()).getPlugin());
                } else {
                    device.setPlugin(platformDevice.getPlugin());
                }
                device.setBindTime(dbDevice.getBindTime());
                device.setBindAblity(dbDevice.getBindAblity());
                device.setBindAblityName(dbDevice.getBindAblityName());
                device.setBindType(dbDevice.getBindType());
                BaseApplication.from(getContext()).onDeviceToggle(device, false);
            }
        });

        if (trafficView != null) {
            touchDispatcher.setClickListener(R.id.device_traffic, v -> {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (TextUtils.isEmpty(platformDevice.getDeviceId())) {
                    return;
                }
                DBDevice dbDevice = DeviceDbService.getInstance(getContext()).loadDevice(platformDevice.getDeviceId());
                if (dbDevice != null) {
                    // bindSimPlugin returns early when the result is null or lacks a plugin device
                    // id, so a skipped or failed fetch leads to nothing beyond the error feedback.
                    requestSimDetail(this::bindSimPlugin);
                }
            });
        }

        if (alarmContainer != null) {
            touchDispatcher.setClickListener(R.id.alarm_container, v -> {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (TextUtils.isEmpty(platformDevice.getDeviceId())) {
                    return;
                }
                DBDevice dbDevice = DeviceDbService.getInstance(getContext()).loadDevice(platformDevice.getDeviceId());
                if (dbDevice != null) {
                    openDeviceAlarm();
                }
            });
        }

        if (p2pContainer != null) {
            touchDispatcher.setClickListener(R.id.p2p_container, v -> {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (TextUtils.isEmpty(platformDevice.getDeviceId())) {
                    return;
                }
                DBDevice dbDevice = DeviceDbService.getInstance(getContext()).loadDevice(platformDevice.getDeviceId());
                if (dbDevice != null) {
                    // The TutkTokenConsumer receives the fetched token, or null when the request
                    // was skipped or failed.
                    requestTutkToken(new TutkTokenConsumer(this));
                }
            });
        }

        if (locationContainer != null) {
            touchDispatcher.setClickListener(R.id.location_container, v -> {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (TextUtils.isEmpty(platformDevice.getDeviceId())) {
                    return;
                }
                // Unlike the other sections, location requests the position without first checking
                // for a stored record. openLocationTrack checks the record only after the
                // response.
                requestPosition(this::openLocationTrack);
            });
        }

        if (fenceContainer != null) {
            touchDispatcher.setClickListener(R.id.fence_container, v -> {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (TextUtils.isEmpty(platformDevice.getDeviceId())) {
                    return;
                }
                DBDevice dbDevice = DeviceDbService.getInstance(getContext()).loadDevice(platformDevice.getDeviceId());
                if (dbDevice != null) {
                    // requestFence replaces a null response body with an empty fence, so openFence
                    // gets an object on success and null only when the request was skipped or
                    // failed.
                    requestFence(this::openFence);
                }
            });
        }

        if (interconnectContainer != null) {
            touchDispatcher.setClickListener(R.id.interconnect_container, v -> {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (TextUtils.isEmpty(platformDevice.getDeviceId())) {
                    return;
                }
                DBDevice dbDevice = DeviceDbService.getInstance(getContext()).loadDevice(platformDevice.getDeviceId());
                if (dbDevice != null) {
                    // Takes the same permission path as the connect tap, but with interconnectMode
                    // set so openConnect shows the connected-devices list.
                    interconnectMode = true;
                    waitForActivityResume();
                }
            });
        }

        if (helpContainer != null) {
            touchDispatcher.setClickListener(R.id.help_container, v -> {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                showHelp();
            });
        }
        // INVISIBLE rather than GONE keeps the car section's space in the row when the application
        // does not support the "car" feature.
        if (!BaseApplication.from(getContext()).isSupported("car")) {
            carView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Dispatches on the type of the pushed object. A PlatformDevice replaces the current device
     * and redraws the whole card. DeviceWholeDetail, SimCardInfo and EmptySimList only refresh the
     * car or 4G text, and DeviceWholeDetail reads platformDevice, so it must come after a
     * PlatformDevice. Null and any other type are ignored.
     */
    @Override
    public void update(Observable observable, Object o) {
        if (o == null) {
            return;
        }
        if (o instanceof PlatformDevice) {
            platformDevice = (PlatformDevice) o;
            boolean connected = NetworkUtils.isConnectedToBssid(getContext(), platformDevice.getDeviceId());
            // The label shows connected only when NetworkUtils.isConnectedToBssid returns true for
            // the device id. Any other result shows disconnected.
            connectStatusView.setText(connected ? R.string.dc_snapshot_device_connected : R.string.dc_snapshot_device_disconnect);
            DBDevice dbDevice = DeviceDbService.getInstance(getContext()).loadDevice(platformDevice.getDeviceId());
            if (dbDevice != null) {
                // Without a stored record, the name keeps whatever text it had.
                nameView.setText(DashCamUtils.getDeviceDisplayName(dbDevice));
            }
            IPlatformPlugin plugin = DashCamUtils.getPluginByDeviceId(getContext(), platformDevice.getDeviceId());
            // Only DashCam plugins supply a snapshot icon. For any other plugin the icon keeps its
            // previous image.
            if (plugin instanceof DashCam) {
                DashCam dashCam = (DashCam) plugin;
                deviceIcon.setImageResource(dashCam.getSnapShotDeviceIcon());
            }
            updateCarInfo();
            // A null card shows the "--" placeholder until a SimCardInfo update arrives.
            updateSimTraffic((SimCardInfo) null);
            adjustWeights();
        } else if (o instanceof DeviceWholeDetail) {
            updateCarInfo();
            // Can overwrite the traffic text only with the activation prompt, and only when no SIM
            // plugin is bound.
            bindSimStatus(((DeviceWholeDetail) o).getSimPlugin());
        } else if (o instanceof SimCardInfo) {
            updateSimTraffic((SimCardInfo) o);
        } else if (o instanceof EmptySimList) {
            showSimNoOfficial();
        }
    }

    /**
     * Applies only when the current plugin equals "Mai2200HisiDashCam". It hides the interconnect
     * section and splits its space as alarm weight 1 and help weight 2. The casts require these
     * containers to sit in a LinearLayout, and both views must exist in the layout.
     */
    private void adjustWeights() {
        if (platformDevice != null && "Mai2200HisiDashCam".equals(platformDevice.getPlugin())) {
            interconnectContainer.setVisibility(GONE);
            LinearLayout.LayoutParams paramsAlarm = (LinearLayout.LayoutParams) alarmContainer.getLayoutParams();
            paramsAlarm.weight = 1f;
            alarmContainer.setLayoutParams(paramsAlarm);
            LinearLayout.LayoutParams paramsHelp = (LinearLayout.LayoutParams) helpContainer.getLayoutParams();
            paramsHelp.weight = 2f;
            helpContainer.setLayoutParams(paramsHelp);
        }
    }

    /**
     * Chooses among three texts. With no card or no IMSI, the remaining amount shows "--". A total
     * of exactly zero shows the expired text. Otherwise the remaining amount is total minus used,
     * clamped at zero and formatted in bytes: total 1000 and used 300 passes 700, while total 500
     * and used 800 gives -300, so 0 is passed.
     */
    private void updateSimTraffic(SimCardInfo cardInfo) {
        if (fourGStatusView != null) {
            if(cardInfo != null && cardInfo.getImsi() != null) {
                if (cardInfo.getTotal() == 0) {
                    fourGStatusView.setText(R.string.dc_4g_sim_traffic_expire);
                }
                else {
                    long left = cardInfo.getTotal() - cardInfo.getUsed();
                    String leftStr;
                    // A negative total also lands here, since only a total of exactly zero took
                    // the expired branch above.
                    if (cardInfo.getTotal() <= 0 || left < 0) {
                        leftStr = FileUtil.formatFileSize(0, "B", 2);
                    } else {
                        leftStr = FileUtil.formatFileSize(left, "B", 2);
                    }
                    fourGStatusView.setText(getResources().getString(R.string.dc_snapshot_device_4g_left, leftStr));
                }
            } else {
                fourGStatusView.setText(getResources().getString(R.string.dc_snapshot_device_4g_left, "--"));
            }
        }
    }

    private void showSimNoOfficial() {
        fourGStatusView.setText(R.string.dc_4g_sim_traffic_no_official);
    }

    /**
     * Writes only when there is no SIM detail or its plugin device id is empty. A bound SIM leaves
     * the current traffic text in place.
     */
    private void bindSimStatus(SimPluginDetail simCard) {
        Boolean no4GActive = simCard == null || TextUtils.isEmpty(simCard.getPluginDeviceId());
        if (fourGStatusView != null && no4GActive) {
            fourGStatusView.setText(R.string.dc_4g_sim_traffic_active_4g);
        }
    }

    /**
     * A device whose id fails DashCamUtils.isInvalidMac is removed instead of connected. Below API
     * level O_MR1, the view asks for coarse and fine location with a rationale and passes
     * openConnect as both callbacks. From O_MR1 up, it uses the activity's location request with
     * three messages, passing openConnect and null as its callbacks.
     */
    private void checkLocationPermission(CustomActivity customActivity) {
        if (DashCamUtils.isInvalidMac(platformDevice.getDeviceId())) {
            removeDevice(customActivity, platformDevice.getDeviceId());
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            customActivity.requestPermissionsWithRationale(getResources().getString(R.string.loaction_permission_to_connect), this::openConnect, this::openConnect,
                    new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"});
        } else {
            customActivity.requestLocationPermission(getResources().getString(R.string.loaction_permission_to_connect),
                    getResources().getString(R.string.may_no_location_permission_or_service),
                    getResources().getString(R.string.loaction_service_to_connect),
                    this::openConnect, null);
        }
    }

    /**
     * Empty ids and ids without a stored record do nothing. A record flagged as local-only is
     * deleted from the database at once and a refresh is posted. Otherwise the server deletion
     * runs first under a progress indicator. The local record is deleted and the refresh posted
     * only in onResponse, while onError just hides the indicator and leaves the record in place.
     */
    private void removeDevice(CustomActivity customActivity, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        DBDevice dbDevice = DeviceDbService.getInstance(getContext()).loadDevice(deviceId);
        if (dbDevice == null) {
            return;
        }
        // getLocalData returns a Boolean object, so it is null-checked before being unboxed in the
        // condition.
        if (dbDevice.getLocalData() != null && dbDevice.getLocalData()) {
            DeviceDbService.getInstance(getContext()).deleteDevice(dbDevice.getDeviceId());
            DashCamUtils.postAutoRefresh(getContext());
        } else {
            if (customActivity instanceof BaseProjectActivity) {
                ((BaseProjectActivity) customActivity).showCircleProgress();
            }
            new DeleteDevice(BaseApplication.from(getContext()), new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean object) {
                    if (customActivity instanceof BaseProjectActivity) {
                        ((BaseProjectActivity) customActivity).hideCircleProgress();
                    }
                    DeviceDbService.getInstance(getContext()).deleteDevice(dbDevice.getDeviceId());
                    DashCamUtils.postAutoRefresh(getContext());
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (customActivity instanceof BaseProjectActivity) {
                        ((BaseProjectActivity) customActivity).hideCircleProgress();
                    }
                }
            }).deleteDevice(dbDevice);
        }
    }

    private void showHelp() {

    }

    /**
     * Passes the device id and plugin as extras under "deviceId" and "plugin".
     */
    private void openDeviceAlarm() {
        Intent intent = new Intent(getContext(), DeviceAlarmActivity.class);
        intent.putExtra("deviceId", platformDevice.getDeviceId());
        intent.putExtra("plugin", platformDevice.getPlugin());
        getContext().startActivity(intent);
    }

    private void waitForActivityResume() {
        ActivityManager.getInstance().addResumeListener(Lifecycle.State.RESUMED, resumeCallback);
        ActivityManager.getInstance().removeResumeListener(Lifecycle.State.RESUMED, resumeCallback);
    }

    /**
     * Reads the static interconnectMode left by the most recent connect or interconnect tap on any
     * instance.
     */
    private void openConnect() {
        if (interconnectMode) {
            openConnectedDevices();
        } else {
            // Registers the background checker's listener before the connection screen is started.
            BackgroundChecker.getInstance(getContext()).registerListener();
            Intent intent = new Intent(getContext(), MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the view's context is
            // not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("deviceId", platformDevice.getDeviceId());
            getContext().startActivity(intent);
        }
    }

    /**
     * The confirm button opens ActivePluginActivity for this device. Cancel gets no listener and
     * has no action of its own.
     */
    private void showNoActive4gDialog() {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setTitleText(getResources().getString(R.string.dc_4g_no_active_alert_title));
        dialog.setMessageText(getResources().getString(R.string.dc_4g_no_active_alert_msg));
        dialog.setLeftButton(getResources().getString(R.string.cancel), null);
        dialog.setRightButton(getResources().getString(R.string.dc_4g_no_active_alert_comfirm), v -> {
            Intent intent = new Intent(getContext(), ActivePluginActivity.class);
            intent.putExtra("deviceId", platformDevice.getDeviceId());
            getContext().startActivity(intent);
        });
        dialog.show();
    }

    private void openConnectedDevices() {
        getContext().startActivity(ConnectedDevicesActivity.newIntent(getContext(), platformDevice.getDeviceId(), true));
    }

    /**
     * Refreshes the name and the car line from the stored record. The car JSON comes from the
     * application by account car id and is parsed with fastjson into CarserviceAccountcar. The car
     * line prefers name and licence together, then either one alone, then the raw account car id.
     * Without a parsed car it shows the bind prompt.
     */
    private void updateCarInfo() {
        DBDevice dbDevice = DeviceDbService.getInstance(getContext()).loadDevice(platformDevice.getDeviceId());
        if (dbDevice != null) {
            nameView.setText(DashCamUtils.getDeviceDisplayName(dbDevice));
        }
        CarserviceAccountcar carInfo = null;
        if (dbDevice != null && dbDevice.getAccountCarId() != null) {
            String carStr = BaseApplication.from(getContext()).getDeviceName(dbDevice.getAccountCarId());
            if (!TextUtils.isEmpty(carStr)) {
                carInfo = JSON.parseObject(carStr
                        , CarserviceAccountcar.class);
            }
        }
        // carInfo is set only when dbDevice is non-null, so the last fallback below can read
        // dbDevice without a null check.
        if (carInfo != null) {
            if (!TextUtils.isEmpty(carInfo.getCarName()) && !TextUtils.isEmpty(carInfo.getCarLicenseCode())) {
                carInfoView.setText(getResources().getString(R.string.dc_snapshot_car_bind_info, carInfo.getCarName(), carInfo.getCarLicenseCode()));
            } else if (!TextUtils.isEmpty(carInfo.getCarName())) {
                carInfoView.setText(carInfo.getCarName());
            } else if (!TextUtils.isEmpty(carInfo.getCarLicenseCode())) {
                carInfoView.setText(carInfo.getCarLicenseCode());
            } else {
                carInfoView.setText(String.valueOf(dbDevice.getAccountCarId()));
            }
        } else {
            carInfoView.setText(R.string.dc_bind_car);
        }
    }

    /**
     * When checkDevice fails, the consumer gets null at once and no loading indicator is shown. On
     * success, a null body becomes an empty DeviceFence carrying this device's id. On error,
     * handleError delivers null.
     */
    private void requestFence(Consumer<DeviceFence> consumerFence) {
        if (!checkDevice()) {
            try {
                // Exceptions thrown by the consumer are printed, not propagated, here and in each
                // of the request callbacks below.
                consumerFence.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        showLoading();
        new FenceService<DeviceFence>(getContext(), new ResponseListener<DeviceFence>() {
            @Override
            public void onResponse(DeviceFence object) {
                hideLoading();
                try {
                    if (object == null) {
                        object = new DeviceFence();
                        object.setDeviceId(platformDevice.getDeviceId());
                    }
                    consumerFence.accept(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideLoading();
                handleError(errorCode, message, consumerFence);
            }
        }){
            // Reads the "resultBodyObject" field as a string and maps it to DeviceFence with
            // fastjson.
            @Override
            public DeviceFence parse(JSONObject jsonObject) {
                String fence = jsonObject.optString("resultBodyObject");
                return JSON.parseObject(fence, DeviceFence.class);
            }
        }.getFence(platformDevice.getDeviceId());
    }

    /**
     * Same flow as requestFence, except that a null position from the service is passed on
     * unchanged.
     */
    private void requestPosition(Consumer<DevicePosition> consumer) {
        if (!checkDevice()) {
            try {
                consumer.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        showLoading();
        new GetPositionService(getContext(), new ResponseListener<DevicePosition>() {
            @Override
            public void onResponse(DevicePosition object) {
                hideLoading();
                try {
                    consumer.accept(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideLoading();
                handleError(errorCode, message, consumer);
            }
        }).getPosition(platformDevice.getDeviceId());
    }

    /**
     * The dispatcher is bound to this view; the listeners that onFinishInflate registers live on
     * it.
     */
    private void initDispatcher(Context context) {
        touchDispatcher = new TouchClickDispatcher(context, this);
    }

    /**
     * Touches reach this view as coordinates and are forwarded to the dispatcher; its answer is
     * returned unchanged.
     */
    @Override
    public boolean dispatchTouch(float x, float y) {
        return touchDispatcher.dispatchTouch(x, y);
    }

    @Override
    public boolean hasTouchTarget(float x, float y) {
        return touchDispatcher.hasTouchTarget(x, y);
    }

    /**
     * This helper and the two below act only when the view's context is a BaseProjectActivity. In
     * any other context they do nothing.
     */
    private void hideLoading() {
        if (getContext() instanceof BaseProjectActivity) {
            ((BaseProjectActivity) getContext()).hideCircleProgress();
        }
    }

    private void showNetErrorSnack() {
        if (getContext() instanceof BaseProjectActivity) {
            ((BaseProjectActivity) getContext()).showSnackRes(R.string.net_error);
        }
    }

    private void showLoading() {
        if (getContext() instanceof BaseProjectActivity) {
            ((BaseProjectActivity) getContext()).showCircleProgress();
        }
    }

    /**
     * Both branches deliver null to the consumer first, so the caller's follow-up step still runs.
     * Code 503403 then shows the activation dialog. Any other code shows a snack, but only in a
     * BaseProjectActivity: the network-unavailable text when offline, or the service's message
     * otherwise.
     */
    private void handleError(int reason, String msg, Consumer consumer) {
        if (reason == 503403) {
            try {
                consumer.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showNoActive4gDialog();
        } else {
            try {
                consumer.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (getContext() instanceof BaseProjectActivity) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    ((BaseProjectActivity) getContext()).showSnack(getContext().getString(R.string.common_hint_network_unavailable));
                } else {
                    ((BaseProjectActivity) getContext()).showSnack(msg);
                }
            }
        }
    }

    /**
     * Checks the network before the device, so an offline tap gets the net-error snack even when
     * no device is set. A missing device or empty id is only logged. Either failure makes the
     * request methods skip the service call and deliver null.
     */
    private boolean checkDevice() {
        if(!NetworkUtils.isNetworkAvailable()) {
            showNetErrorSnack();
            return false;
        }
        if (platformDevice == null || TextUtils.isEmpty(platformDevice.getDeviceId())) {
            AppLog.logError(TAG, "checkDevice4GActive  platformDevice is null !!");
            return false;
        }
        return true;
    }

    /**
     * Follows the shared request flow with one difference: error 503402 delivers a new empty
     * TutkToken instead of going through handleError. The consumer then gets a non-null token, and
     * no dialog or snack is shown.
     */
    private void requestTutkToken(Consumer<TutkToken> consumer) {
        if (!checkDevice()) {
            try {
                consumer.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        showLoading();
        new GetTutkTokenService(getContext(), new ResponseListener<TutkToken>() {
            @Override
            public void onResponse(TutkToken object) {
                hideLoading();
                try {
                    consumer.accept(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideLoading();
                if (errorCode == 503402) {
                    try {
                        consumer.accept(new TutkToken());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    handleError(errorCode, message, consumer);
                }
            }
        }).getTutkToken(platformDevice.getDeviceId());
    }

    /**
     * Returns without navigating when the stored record is gone. Otherwise it copies the record's
     * id, channel, module and type into a TrackDeviceInfo and starts LocationTrackActivity with it
     * and the position. The position is null after a skipped or failed request.
     */
    private void openLocationTrack(DevicePosition devicePosition) {
        DBDevice dbDevice = DeviceDbService.getInstance(getContext()).loadDevice(platformDevice.getDeviceId());
        if(dbDevice == null) {
            return;
        }
        TrackDeviceInfo trackDevice = new TrackDeviceInfo();
        trackDevice.setDeviceId(dbDevice.getDeviceId());
        trackDevice.setChannel(dbDevice.getChannel());
        trackDevice.setModule(dbDevice.getModule());
        trackDevice.setType(dbDevice.getType());

        Intent intent = new Intent(getContext(), LocationTrackActivity.class);
        intent.putExtra("device_brief", devicePosition);
        intent.putExtra("track_device", trackDevice);
        getContext().startActivity(intent);
    }

    void openP2PMonitor(TutkToken token) {
        Intent intent = new Intent(getContext(), P2PMonitorActivity.class);
        // The token extra is added only when both the UID and the token are non-empty. The monitor
        // is started with the device id either way.
        if (!TextUtils.isEmpty(token.getTutkUID()) && !TextUtils.isEmpty(token.getTutkToken())) {
            intent.putExtra("token", token);
        }
        intent.putExtra("deviceId", platformDevice.getDeviceId());
        getContext().startActivity(intent);
    }

    /**
     * The fence extra is null when the request was skipped or failed.
     */
    private void openFence(DeviceFence deviceFence) {
        Intent intent = new Intent(getContext(), DeviceFenceActivity.class);
        intent.putExtra("extra_deviceId", platformDevice.getDeviceId());
        intent.putExtra("extra_fence", deviceFence);
        getContext().startActivity(intent);
    }

    /**
     * Same check, loading and error flow as the other requests, applied to the SIM plugin detail.
     */
    private void requestSimDetail(Consumer<SimPluginDetail> consumerSimPluginDetail) {
        if(!checkDevice()) {
            try {
                consumerSimPluginDetail.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        showLoading();
        new GetSimPluginDetailService(getContext(), new ResponseListener<SimPluginDetail>() {
            @Override
            public void onResponse(SimPluginDetail simPluginDetail) {
                hideLoading();
                try {
                    consumerSimPluginDetail.accept(simPluginDetail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideLoading();
                handleError(errorCode, msg, consumerSimPluginDetail);
            }
        }).getSimPluginDetail(platformDevice.getDeviceId());
    }

    /**
     * Does nothing without a plugin device id. Otherwise it finds the DashCam for the stored
     * record's type and module, converts the record to a PlatformDevice and reports its status to
     * the application together with the plugin device id.
     */
    void bindSimPlugin(SimPluginDetail simDetail) {
        if (simDetail == null || TextUtils.isEmpty(simDetail.getPluginDeviceId())) {
            return;
        }
        DBDevice dbDevice = DeviceDbService.getInstance(getContext()).loadDevice(platformDevice.getDeviceId());
        if(dbDevice != null) {
            DashCam dashCam = DashCamManager.getInstance(getContext()).findDashCamByType(dbDevice.getType(), dbDevice.getModule());
            PlatformDevice device = dashCam.convertDevice(dbDevice);
            BaseApplication.from(getContext()).onDeviceStatus(device, simDetail.getPluginDeviceId(), null);
        }
    }
}
