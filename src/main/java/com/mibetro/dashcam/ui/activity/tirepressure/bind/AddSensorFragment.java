/*
 * Collects four tire sensor ids, one for each position 1 to 4 (left front, right front, left rear,
 * right rear), and saves them to the cloud as a sub-device of the host activity's dashcam. Tapping
 * a wheel or its add label records the position in currentSensorPosition and opens the QR scanner;
 * the scanned id comes back on LiveDataBus under SENSOR_ID_KEY and is written into that position's
 * box. In rebind mode the boxes start filled from the sub-device passed as JSON, and the add
 * button updates that sub-device; otherwise the button creates a new one after a duplicate check.
 * Either success asks for the sub-device list to refresh and offers to connect the dashcam.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.bind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.net.service.AddSubdeviceService;
import com.mibetro.dashcam.net.service.UpdateSubdeviceService;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.util.JsonUtil;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.model.TirePressureSensorProperty;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.QRCodeActivity;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 绑定传感器
 */
public class AddSensorFragment extends BaseFragment {

    /**
     * JSON of the sub-device to rebind, read from ARG_PARAM1; when absent, subDevice stays null as
     * well.
     */
    private String subDeviceJson;
    public static final String SENSOR_ID_KEY = "sensor_id";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private View rootView;
    private TextView addSensorOne, addSensorTwo, addSensorThree, addSensorFour;
    private TextView sensorIdOneView, sensorIdTwoView, sensorIdThreeView, sensorIdFourView;
    private TextView addButton;
    private Group groupLeftFront, groupRightFront, groupLeftRear, groupRightRear;
    /**
     * Scratch set reused by hasDuplicateIds; its contents mean something only right after that
     * call.
     */
    private final HashSet<String> uniqueSensorIds = new HashSet<>();

    //在点击添加传感器时使用，用于设置连接哪个位置的传感器
    private static int currentSensorPosition;

    /**
     * Read from ARG_PARAM2 in onCreate; newInstance always writes it, so it is set before
     * createView unboxes it. It decides whether the add button updates the existing sub-device or
     * creates a new one.
     */
    private Boolean isRebind;
    /**
     * Written only by readSensorIds from the four text boxes; buildSensorProperties sends whatever
     * the last read left here.
     */
    private String sensorId1, sensorId2, sensorId3, sensorId4;
    /**
     * Built on the first success and reused by every later one.
     */
    private MessageDialog guideDialog;
    private SubDevice subDevice;
    private ConnectedDevicesActivity activity;

    /**
     * Does nothing while any box is empty. Repeated ids are checked for only inside
     * bindSensorToCloud, not before updateSensorId.
     */
    @SuppressLint("CheckResult")
    private void onAddClick(View view) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        // allSensorIdsFilled also refreshes sensorId1 to sensorId4, which buildSensorProperties
        // then reads, so it has to run first.
        if (allSensorIdsFilled()) {
            //云端绑定 (是否是重新绑定)
            if (isRebind) {
                updateSensorId();
            } else {
                bindSensorToCloud();
            }
        }
    }


    /**
     * Pairs each id with its fixed position, always in the order 1 to 4.
     */
    private ArrayList<TirePressureSensorProperty> buildSensorProperties() {
        ArrayList<TirePressureSensorProperty> contentBeans = new ArrayList<>();
        contentBeans.add(new TirePressureSensorProperty(sensorId1, 1));
        contentBeans.add(new TirePressureSensorProperty(sensorId2, 2));
        contentBeans.add(new TirePressureSensorProperty(sensorId3, 3));
        contentBeans.add(new TirePressureSensorProperty(sensorId4, 4));
        return contentBeans;
    }

    private void readSensorIds() {
        // Trimmed so that a box holding only spaces counts as empty: "  " becomes "" and fails
        // allSensorIdsFilled.
        sensorId1 = sensorIdOneView.getText().toString().trim();
        sensorId2 = sensorIdTwoView.getText().toString().trim();
        sensorId3 = sensorIdThreeView.getText().toString().trim();
        sensorId4 = sensorIdFourView.getText().toString().trim();
    }

    //判断四个传感器id是否填充完毕
    private boolean allSensorIdsFilled() {
        readSensorIds();
        return !TextUtils.isEmpty(sensorId1)
                && !TextUtils.isEmpty(sensorId2)
                && !TextUtils.isEmpty(sensorId3)
                && !TextUtils.isEmpty(sensorId4);
    }

    //查看四个传感器是否重复
    private boolean hasDuplicateIds() {
        if (!uniqueSensorIds.isEmpty()) {
            uniqueSensorIds.clear();
        }
        readSensorIds();
        uniqueSensorIds.add(sensorId1);
        uniqueSensorIds.add(sensorId2);
        uniqueSensorIds.add(sensorId3);
        uniqueSensorIds.add(sensorId4);
        // Example: ids "A", "B", "A", "C" leave three entries in the set, 3 != 4, so a duplicate
        // is reported. The comparison is exact, so ids that differ only in letter case count as
        // different.
        return uniqueSensorIds.size() != 4;
    }


    private void bindSensorToCloud() {
        if (hasDuplicateIds()) {
            showSnack(R.string.dc_sensor_id_can_not_repeat);
            return;
        }
        //网络模式
        new AddSubdeviceService(requireContext(), new ResponseListener<SubDevice>() {
            @Override
            public void onResponse(SubDevice response) {
                // A success with a null body is ignored and shows no message.
                if (null != response) {
                    AppLog.logError("sss", "===> : 云端绑定成功 ");
                    showBindSuccessDialog(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                //云端绑定重复
                if (errorCode == 502005) {
                    showSnack(String.format(getString(R.string.dc_add_sub_device_repeat), getString(R.string.dc_sub_device_name_tire_pressure)));
                } else {
                    showSnack(getString(R.string.dc_net_error));
                }
            }
        }).addSubdevice(1, activity.getDeviceID(), buildSensorProperties());
    }

    //更新云端绑定传感器id
    private void updateSensorId() {
        // Needs subDevice, which exists only when a JSON argument was passed; its id is sent
        // together with the four new ids.
        new UpdateSubdeviceService(requireContext(), new ResponseListener<SubDevice>() {
            @Override
            public void onResponse(SubDevice response) {
                if (null != response) {
                    AppLog.logDebug("sss", "===> : 胎压传感器id更新成功");
                    // The returned sub-device replaces the local copy and is posted as JSON on
                    // update_sub_device_details for observers of that key.
                    subDevice = response;
                    LiveDataBus.getInstance()
                            .with("update_sub_device_details", String.class)
                            .postValue(JsonUtil.toJson(subDevice));
                    showBindSuccessDialog(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showSnack(R.string.dc_net_error);

            }
        }).updateSubdevice(subDevice.getId(), 1, activity.getDeviceID(), buildSensorProperties());
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.dc_fragment_add_sensor_id, container, true);
        }
        initViews(rootView);
        refreshSensorViews();

        //非重新绑定  需四个框都显示出来，才可以点击
        if (isRebind) {
            addButton.setEnabled(false);
        } else {
            addButton.setEnabled(allSensorIdsFilled());
        }
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed and
        // is registered again when createView runs again.
        LiveDataBus.getInstance()
                .with(SENSOR_ID_KEY, String.class)
                .observe(getViewLifecycleOwner(), sensorId -> {
                    // currentSensorPosition is static, so it is shared by every instance; it holds
                    // the last tapped position, and a value outside 1 to 4 writes no box but still
                    // runs the button update below.
                    if (currentSensorPosition == 1) {
                        showSensorId(sensorId, groupLeftFront, addSensorOne, sensorIdOneView);
                    } else if (currentSensorPosition == 2) {
                        showSensorId(sensorId, groupRightFront, addSensorTwo, sensorIdTwoView);
                    } else if (currentSensorPosition == 3) {
                        showSensorId(sensorId, groupLeftRear, addSensorThree, sensorIdThreeView);
                    } else if (currentSensorPosition == 4) {
                        showSensorId(sensorId, groupRightRear, addSensorFour, sensorIdFourView);
                    }
                    //如果是重新绑定 有新的传感器id扫描上来，能点击按钮
                    if (isRebind) {
                        addButton.setEnabled(true);
                    } else {
                        addButton.setEnabled(allSensorIdsFilled());
                    }
                });

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws if the host is not ConnectedDevicesActivity; the device id, runWithPermissions
        // and the title all go through this reference.
        activity = (ConnectedDevicesActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            subDeviceJson = getArguments().getString(ARG_PARAM1);
            isRebind = getArguments().getBoolean(ARG_PARAM2, false);
        }
        if (null != subDeviceJson) {
            // subDevice is parsed only when a JSON argument exists; refreshSensorViews and
            // updateSensorId depend on it.
            subDevice = JsonUtil.fromJson(subDeviceJson, SubDevice.class);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The host's touch interceptor is cleared when this view goes away.
        activity.setTouchInterceptor(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        activity.setTitle(getString(R.string.dc_add_sensor));
    }

    public static AddSensorFragment newInstance(String subDevice, Boolean rebind) {
        AddSensorFragment fragment = new AddSensorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, subDevice);
        args.putBoolean(ARG_PARAM2, rebind);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {

        addSensorOne = view.findViewById(R.id.tvAddSensorOne);
        addSensorTwo = view.findViewById(R.id.tvAddSensorTwo);
        addSensorThree = view.findViewById(R.id.tvAddSensorThree);
        addSensorFour = view.findViewById(R.id.tvAddSensorFour);
        addSensorOne.setOnClickListener(this::onSensorClick);
        addSensorTwo.setOnClickListener(this::onSensorClick);
        addSensorThree.setOnClickListener(this::onSensorClick);
        addSensorFour.setOnClickListener(this::onSensorClick);
        view.findViewById(R.id.ivLeftFront).setOnClickListener(this::onSensorClick);
        view.findViewById(R.id.ivRightFront).setOnClickListener(this::onSensorClick);
        view.findViewById(R.id.ivLeftRear).setOnClickListener(this::onSensorClick);
        view.findViewById(R.id.ivRightRear).setOnClickListener(this::onSensorClick);
        //四个框id
        sensorIdOneView = view.findViewById(R.id.tvSensorIdOne);
        sensorIdTwoView = view.findViewById(R.id.tvSensorIdTwo);
        sensorIdThreeView = view.findViewById(R.id.tvSensorIdThree);
        sensorIdFourView = view.findViewById(R.id.tvSensorIdFour);

        //四个封装相关控件
        groupLeftFront = view.findViewById(R.id.groupLeftFront);
        groupRightFront = view.findViewById(R.id.groupRightFront);
        groupLeftRear = view.findViewById(R.id.groupLeftRear);
        groupRightRear = view.findViewById(R.id.groupRightRear);


        addButton = view.findViewById(R.id.tvAdd);
        addButton.setOnClickListener(this::onAddClick);
    }

    private long lastClickTime = 0;


    /**
     * Uses its own one-second guard, separate from ClickThrottle: taps at 5000 ms and 5600 ms
     * differ by 600, below 1000, so the second is dropped and lastClickTime stays 5000. An
     * unmatched view id keeps the previous position but still opens the scanner.
     */
    private void onSensorClick(View v) {
        int id = v.getId();
        //如果间隔小于1秒，不响应任何操作（防止快速点击）
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - lastClickTime < 1000) {
            return;
        }
        lastClickTime = currentClickTime;
        if (id == R.id.tvAddSensorOne || id == R.id.ivLeftFront) {
            //左前
            currentSensorPosition = 1;
        } else if (id == R.id.tvAddSensorTwo || id == R.id.ivRightFront) {
            //右前
            currentSensorPosition = 2;
        } else if (id == R.id.tvAddSensorThree || id == R.id.ivLeftRear) {
            //左后
            currentSensorPosition = 3;
        } else if (id == R.id.tvAddSensorFour || id == R.id.ivRightRear) {
            //右后
            currentSensorPosition = 4;
        }

        // The scanner is started through runWithPermissions with the CAMERA permission.
        activity.runWithPermissions(() -> startActivity(QRCodeActivity.newIntent(requireContext())), null,
                new String[]{"android.permission.CAMERA"});
    }


    /**
     * Swaps one position's add label for its id group and writes the id; the button state is left
     * to the caller.
     */
    private void showSensorId(String sensorId, Group group, TextView tvAdd, TextView sensor) {
        group.setVisibility(View.VISIBLE);
        tvAdd.setVisibility(View.GONE);
        sensor.setText(sensorId);
    }

    // 刷新传感器id数据
    private void refreshSensorViews() {
        // Fills the boxes from the stored sub-device content; positions outside 1 to 4 are
        // skipped, and without a sub-device every box keeps its add label.
        if (null != subDevice) {
            ArrayList<SubDevice.ContentBean> content = subDevice.getContent();
            for (int i = 0; i < content.size(); i++) {
                SubDevice.ContentBean bean = content.get(i);
                String code = bean.getCode();
                Integer position = bean.getPosition();
                if (position == 1) {
                    showSensorId(code, groupLeftFront, addSensorOne, sensorIdOneView);
                } else if (position == 2) {
                    showSensorId(code, groupRightFront, addSensorTwo, sensorIdTwoView);
                } else if (position == 3) {
                    showSensorId(code, groupLeftRear, addSensorThree, sensorIdThreeView);
                } else if (position == 4) {
                    showSensorId(code, groupRightRear, addSensorFour, sensorIdFourView);
                }
            }
        }
    }

    private void showBindSuccessDialog(SubDevice subDevice) {
        //通知刷新传感器列表
        LiveDataBus.getInstance().with("call_sub_device_list", Boolean.class).postValue(false);
        // The dialog and its button listener are created once, so the listener keeps the subDevice
        // from the first success even when later calls pass another one.
        if (null == guideDialog) {
            guideDialog = new MessageDialog(requireContext());
            guideDialog.setMessageText(getString(R.string.dc_guide_connect_dashcam_add_sensor));
            guideDialog.setLeftButton(getString(R.string.cancel), null);
            guideDialog.setRightButton(getString(R.string.go_connect), view -> {

                Bundle bundle = new Bundle();
                bundle.putString("deviceId", activity.getDeviceID());
                bundle.putString("subDeviceId", String.valueOf(subDevice.getId()));
                // Same choice as the activity's getDeviceIdentifier: the Wi-Fi MAC for a
                // BLE-capable dashcam, otherwise the device id.
                String identifier = DashCamManager.getInstance(activity).getDashCamByPlugin(activity.getPlugin()).supportBLE() ? activity.getDevice().getWifiMac() : activity.getDevice().getDeviceId();

                // 回到已连接子设备页面
                popTo(ConnectedSubDevicesFragment.class, false);
                // This page is popped first, leaving ConnectedSubDevicesFragment on top, then
                // WifiConnectActivity starts with the bundle carrying the device id and the new
                // sub-device id.
                WifiConnectActivity.start(activity, 2, identifier, activity.getDeviceID(),bundle);
                AppLog.logDebug("sss", "bindSuccess: pop to  ");
            });
        }
        guideDialog.show();
    }
}
