/*
 * Shows the live pressure, temperature and battery state of four tire sensors on a car diagram,
 * and keeps the dashcam's sensor binding in step with the sensor codes stored on the host
 * activity. Each time the page becomes visible, or the user pulls to refresh, loadTirePressureInfo
 * fetches the readings. On the first successful fetch it compares the reported sensor ids with
 * activity.contentBeans and, if any differ, sends all four codes through bindSensors, whose
 * success triggers another fetch. The more button stays disabled until a fetch succeeds. Leaving
 * the page, by back or by the title bar, goes through exitPage, which releases the process network
 * binding before finishing the activity.
 */
package com.mibetro.dashcam.ui.activity.tirepressure;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.GetPressureTempBattery;
import com.mibetro.dashcam.request2.TirePressureBindRequest;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.model.hisi.PressureTempBattery;
import com.mibetro.dashcam.model.hisi.TirePressureBind;
import com.mibetro.dashcam.ui.activity.tirepressure.setting.TirePressureSettingActivity;
import com.mibetro.dashcam.ui.view.TirePressureDataView;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ToastHelper;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.mibetro.dashcam.util.DashCamUtils;

/**
 * 胎压主页面：拉取胎压信息并提供绑定逻辑
 */
public class TirePressureMainFragment extends BaseFragment implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;
    private ImageView leftFrontWheel, rightFrontWheel, leftRearWheel, rightRearWheel;
    private ImageView leftFrontBattery, rightFrontBattery, leftRearBattery, rightRearBattery;
    private TirePressureDataView leftFrontData, rightFrontData, leftRearData, rightRearData;
    private ImageView carBodyView;
    private View contentView;
    /**
     * Set in onAttach by casting the context, so the fragment works only inside
     * TirePressureMainActivity; its contentBeans, mac, deviceId and subDeviceId are read from
     * here.
     */
    private TirePressureMainActivity activity;

    //是否是第一次进入页面，第一次进入查询胎压信息会进入绑定逻辑
    private Boolean isFirst = true;
    /**
     * initViews disables it, a successful fetch enables it and a failed fetch disables it again,
     * so the settings page opens only after readings have loaded.
     */
    private View moreButton;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String deviceId;

    /**
     * The arguments bundle is left empty; everything the page needs is read from the host
     * activity.
     */
    public static TirePressureMainFragment newInstance() {
        TirePressureMainFragment fragment = new TirePressureMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends the four stored codes to the device, each keyed by its position 1 to 4. It does
     * anything only when the activity holds exactly four beans. A position outside 1 to 4 is
     * skipped and leaves that id null, and of two beans with the same position the later code
     * wins.
     */
    private void bindSensors() {
        //四个位置都要有，进行绑定
        if (null != activity.contentBeans && activity.contentBeans.size() == 4) {
            String sensorId1 = null;
            String sensorId2 = null;
            String sensorId3 = null;
            String sensorId4 = null;
            for (SubDevice.ContentBean bean : activity.contentBeans) {
                int position = bean.getPosition();
                String code = bean.getCode();
                if (position == 1) {
                    sensorId1 = code;
                } else if (position == 2) {
                    sensorId2 = code;
                } else if (position == 3) {
                    sensorId3 = code;
                } else if (position == 4) {
                    sensorId4 = code;
                }
            }
            // On success the page fetches again to show the newly bound sensors; isFirst is
            // already false by then, so that fetch does not start another bind.
            new TirePressureBindRequest(requireContext(), new ResponseListener<TirePressureBind>() {
                @Override
                public void onResponse(TirePressureBind response) {
                    //绑定完成  再重新拉取一遍胎压状态
                    ToastHelper.makeSuccessToast(getContext(), getString(R.string.dc_bind_success)).show();
                    loadTirePressureInfo();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                    // A failed bind only shows a dialog that can be dismissed; the readings
                    // already drawn stay and nothing is retried.
                    MessageDialog messageDialog = new MessageDialog(requireContext());
                    messageDialog.setMessageText(getString(R.string.dc_bind_failure));
                    messageDialog.setSingleButton(getString(R.string.know), v -> {
                        messageDialog.dismiss();
                    });
                    messageDialog.show();
                }
            }).bindTirePressure(sensorId1, sensorId2, sensorId3, sensorId4);
        }
    }


    /**
     * Returns true when the fetch result is null, or when any listed position reports a sensor id
     * different from the stored code, or none. Expects contentBeans to be non-null.
     */
    private boolean hasSensorMismatch(PressureTempBattery sensorInfo) {
        if (null == sensorInfo) {
            return true;
        }
        // With an empty contentBeans list the loop never runs and the result is false, so no bind
        // is attempted. For example, a stored code "A1" at position 2 against a reported
        // mRightFront.sensorId of "A2" sets the flag.
        boolean bindSign = false;
        for (SubDevice.ContentBean bean : activity.contentBeans) {
            Integer position = bean.getPosition();
            String code = bean.getCode();
            // equals is called on the reported id, so a null stored code counts as a mismatch and
            // forces a rebind. A side the device does not report, or reports without a sensor id,
            // counts as a mismatch too, as an empty id does.
            if ((position == 1 && (null == sensorInfo.mLeftFront || null == sensorInfo.mLeftFront.sensorId || !sensorInfo.mLeftFront.sensorId.equals(code)))
                    ||
                    (position == 2 && (null == sensorInfo.mRightFront || null == sensorInfo.mRightFront.sensorId || !sensorInfo.mRightFront.sensorId.equals(code)))
                    || (position == 3 && (null == sensorInfo.mLeftRear || null == sensorInfo.mLeftRear.sensorId || !sensorInfo.mLeftRear.sensorId.equals(code)))
                    || (position == 4 && (null == sensorInfo.mRightRear || null == sensorInfo.mRightRear.sensorId || !sensorInfo.mRightRear.sensorId.equals(code)))
            ) {
                //如果有一个位置不匹配则都需要重新绑定
                bindSign = true;
            }
        }
        return bindSign;
    }

    //拉取胎压信息   通过更新胎压图标,胎压数值，明确胎压告警，
    private void loadTirePressureInfo() {
        new GetPressureTempBattery(requireContext(), new ResponseListener<PressureTempBattery>() {
            @Override
            public void onResponse(PressureTempBattery pressureInfo) {
                // Both callbacks end a pull-to-refresh that is in progress; a fetch started by
                // onVisible or by a bind finds no refresh running and leaves the header alone.
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }
                moreButton.setEnabled(true);
                //只在第一次进入时判断是否需要绑定
                if (isFirst) {
                    isFirst = false;
                    if (hasSensorMismatch(pressureInfo)) {
                        AppLog.logError("sss", "===> :getTirePressureInfo  绑定");
                        bindSensors();
                    }
                }
                //刷新数据
                // A success without a result (which the first visit answers with a bind) leaves
                // the wheels as they are.
                if (pressureInfo == null) {
                    return;
                }
                // Each side is drawn on its own; a side missing from the result keeps the values
                // and icons from the previous fetch.
                if (pressureInfo.mLeftFront != null) {
                    leftFrontData.updateSensorData(pressureInfo.mLeftFront);
                    updateSensorStatus(leftFrontWheel, leftFrontBattery, pressureInfo.mLeftFront);
                }
                if (pressureInfo.mLeftRear != null) {
                    leftRearData.updateSensorData(pressureInfo.mLeftRear);
                    updateSensorStatus(leftRearWheel, leftRearBattery, pressureInfo.mLeftRear);
                }
                if (pressureInfo.mRightFront != null) {
                    rightFrontData.updateSensorData(pressureInfo.mRightFront);
                    updateSensorStatus(rightFrontWheel, rightFrontBattery, pressureInfo.mRightFront);
                }
                if (pressureInfo.mRightRear != null) {
                    rightRearData.updateSensorData(pressureInfo.mRightRear);
                    updateSensorStatus(rightRearWheel, rightRearBattery, pressureInfo.mRightRear);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failure disables the more button, so the settings page cannot be opened until
                // a later fetch succeeds.
                showSnack(R.string.dc_net_error);
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }
                moreButton.setEnabled(false);
            }
        }).fetch();
    }


    /**
     * A flag counts as set only when it is exactly the string "1"; null, "0" or any other text
     * counts as clear. The status icon shows if any of the four pressure or temperature flags is
     * set, e.g. lowPressure "1" with the others "0" makes it visible, while the battery icon
     * follows lowBattery alone.
     */
    private void updateSensorStatus(ImageView statusView, ImageView batteryView, PressureTempBattery.SensorData sensorData) {
        if (!"1".equals(sensorData.lowPressure) && !"1".equals(sensorData.highPressure)
                && !"1".equals(sensorData.lowTemperature) && !"1".equals(sensorData.highTemperature)) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);
        }
        if ("1".equals(sensorData.lowBattery)) {
            batteryView.setVisibility(View.VISIBLE);
        } else {
            batteryView.setVisibility(View.GONE);
        }

    }

    //退回页面时，手动恢复app和之前的网络连接,
    private void exitPage() {
        //记录是否要显示
        boolean showDialog = false;
        // Confirmation is asked for only while the phone is on the access point whose BSSID equals
        // activity.mac.
        if (NetworkUtils.isConnectedToBssid(requireContext(), activity.mac)) {
            showDialog = true;
        }
        if (showDialog) {
            MessageDialog messageDialog = new MessageDialog(requireContext());
            messageDialog.setMessageText(getString(R.string.dc_confirm_close_wifi));
            messageDialog.setLeftButton(getString(R.string.cancel), null);
            // Confirming releases the process binding, runs checkCurrentWifi and finishes; cancel
            // leaves the page open and still bound.
            messageDialog.setRightButton(getString(R.string.confirm), view1 -> {
                NetworkUtils.unbindProcessNetwork(requireContext());
                DashCamUtils.checkCurrentWifi(requireContext());
                activity.finish();
            });
            messageDialog.show();
        } else {
            // Without that connection the page releases the binding and finishes at once, skipping
            // the Wi-Fi check.
            NetworkUtils.unbindProcessNetwork(requireContext());
            activity.finish();
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and attached straight to container; if createView runs
        // again, the same view is reused and initViews finds its children and sets the listeners
        // again.
        if (null == contentView) {
            contentView = inflater.inflate(R.layout.dc_fragment_main_tire_pressure, container, true);
        }
        initViews(contentView);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity.
        activity = ((TirePressureMainActivity) context);
    }

    @Override
    public boolean onBackPressedSupport() {
        exitPage();
        // Returning true consumes the back press, so the page leaves only through exitPage's
        // dialog or its direct network release.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            exitPage();
        } else if (v.getId() == R.id.title_bar_more) {
            // The settings page gets the device and sub-device ids from the host activity.
            startActivity(TirePressureSettingActivity.createIntent(requireContext(), activity.deviceId, activity.subDeviceId));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.logError("sss", "===> : TirePressureMainFragment  onDestroyView");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // isFirst is saved so a recreated fragment does not repeat a binding check that has
        // already run.
        outState.putBoolean("isFirst", isFirst);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(savedInstanceState!=null){
            // A saved state without the key restores false, so a restored page runs the binding
            // check only if the saved value was true.
            isFirst=savedInstanceState.getBoolean("isFirst",false);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Every time the page becomes visible the readings are fetched again.
        loadTirePressureInfo();
    }

    private void initViews(View view) {

        TextView tvTitle = view.findViewById(R.id.title_bar_title);
        ImageView back = view.findViewById(R.id.title_bar_return);
        back.setOnClickListener(this);
        moreButton = view.findViewById(R.id.title_bar_more);
        moreButton.setOnClickListener(this);
        moreButton.setEnabled(false);
        refreshLayout = view.findViewById(R.id.pull_refresh_frame);

        CommonRefreshHeader refreshHeader = new CommonRefreshHeader(requireContext());
        refreshHeader.getRefreshText().setTextColor(getResources().getColor(R.color.white));
        refreshHeader.getRefreshing().setImageResource(R.mipmap.ic_loading_white);
        refreshLayout.setRefreshHeader(refreshHeader);
        refreshLayout.setEnableLoadMore(false);
        // Pull to refresh only reloads the readings; load-more is turned off just above.
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> {
            loadTirePressureInfo();
        });

        carBodyView = view.findViewById(R.id.car_body);
        //四个图标数据
        leftFrontData = view.findViewById(R.id.car_left_front_data);
        rightFrontData = view.findViewById(R.id.car_right_front_data);
        leftRearData = view.findViewById(R.id.car_left_rear_data);
        rightRearData = view.findViewById(R.id.car_right_rear_data);
        //胎压位置
        leftFrontWheel = view.findViewById(R.id.car_left_front_wheel);
        rightFrontWheel = view.findViewById(R.id.car_right_front_wheel);
        leftRearWheel = view.findViewById(R.id.car_left_rear_wheel);
        rightRearWheel = view.findViewById(R.id.car_right_rear_wheel);
        //电池状态
        leftFrontBattery = view.findViewById(R.id.car_left_front_battery);
        rightFrontBattery = view.findViewById(R.id.car_right_front_battery);
        leftRearBattery = view.findViewById(R.id.car_left_rear_battery);
        rightRearBattery = view.findViewById(R.id.car_right_rear_battery);
        //主界面布局顶部留出状态栏高度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.root).getLayoutParams();
        layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(requireContext());
    }


}
