/*
 * Shows details for one sub-device, received as a Parcelable argument. onCreate reads it and
 * starts loadDetails, which stores the server's reply as a JSON string in deviceDetails; a string
 * posted on UPDATE_SUB_DEVICE_DETAILS_KEY replaces it. The details button opens AddSensorFragment
 * with that string once it exists, and otherwise only starts another fetch. The unbind button asks
 * for confirmation before sending the delete request, whose reply UnbindCallback handles.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.bind;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.net.service.DeleteSubdeviceService;
import com.mibetro.dashcam.net.service.GetSubdeviceService;
import com.mibetro.dashcam.util.JsonUtil;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.MessageDialog;

/**
 * 子设备详情
 */
public class SubDeviceDetailsFragment extends BaseFragment {
    /**
     * Other screens post a fresh JSON string on this key, and the observer in createView
     * overwrites deviceDetails with it.
     */
    public static final String UPDATE_SUB_DEVICE_DETAILS_KEY = "update_sub_device_details";
    private static final String KEY_PARAM1 = "param1";
    private static final String KEY_PARAM2 = "param2";

    /**
     * Package-private, like activity, so UnbindCallback can read them.
     */
    SubDevice subDevice;
    ConnectedDevicesActivity activity;
    private String deviceId;
    private String deviceDetails;


    private void bindViews(View rootView) {
        rootView.findViewById(R.id.tvDetails).setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            // While the first fetch is pending or has failed, a tap only starts another fetch; the
            // user must tap again after it arrives.
            if (TextUtils.isEmpty(deviceDetails)) {
                loadDetails();
                return;
            }
            extraTransaction()
                    .setCustomAnimations(R.anim.v_fragment_enter, R.anim.v_fragment_pop_exit,
                            R.anim.v_fragment_pop_enter, R.anim.v_fragment_exit)
                    .start(AddSensorFragment.newInstance(deviceDetails, true));
        });

        rootView.findViewById(R.id.tvUnBind).setOnClickListener(v -> {
            showUnbindDialog(v);
        });
    }

    private void loadDetails() {
        // A non-null reply is serialised to JSON; a null reply leaves deviceDetails unchanged.
        // Errors show a snack through the host.
        new GetSubdeviceService(activity, new ResponseListener<SubDevice>() {
            @Override
            public void onResponse(SubDevice result) {
                if (result!=null){
                    deviceDetails = JsonUtil.toJson(result);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                activity.showSnackRes(R.string.net_error);
            }
        }).getSubdevice((int) subDevice.getId(), activity.getDeviceID());
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dc_fragment_sub_device_details, container, true);
        bindViews(rootView);

        // Observed with the view lifecycle owner, so it stops with the view and is registered
        // again on each createView.
        LiveDataBus.getInstance().with(UPDATE_SUB_DEVICE_DETAILS_KEY,String.class).observe(getViewLifecycleOwner(),(detailsg)->{
            deviceDetails=detailsg;
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be ConnectedDevicesActivity; any other host throws ClassCastException
        // here.
        activity = (ConnectedDevicesActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            subDevice = getArguments().getParcelable(KEY_PARAM1);
        }

        // The fetch starts before the view exists. Its reply only writes a field, so it needs no
        // views.
        loadDetails();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_PARAM1, subDevice);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        activity.setTitle(getString(R.string.dc_details));
        activity.hideMoreButton();
    }

    private void showUnbindDialog(View view1) {
        final MessageDialog ignoreDialog = new MessageDialog(activity);
        ignoreDialog.setMessageText((CharSequence) getString(R.string.dc_confirm_unbind));
        ignoreDialog.setLeftButton(getString(R.string.cancel), null);
        // Cancel has no listener; only confirm sends the delete, passing the whole SubDevice.
        ignoreDialog.setRightButton(getString(R.string.confirm), v -> {
            // The callback keeps this fragment so it can reach the host and pop the page once the
            // server answers.
            new DeleteSubdeviceService(activity, new UnbindCallback(SubDeviceDetailsFragment.this)).deleteSubdevice(subDevice);
        });
        ignoreDialog.show();
    }

    public static SubDeviceDetailsFragment newInstance(SubDevice subDevice) {
        SubDeviceDetailsFragment fragment = new SubDeviceDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PARAM1, subDevice);
        fragment.setArguments(args);
        return fragment;
    }
}
