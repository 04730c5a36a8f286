/*
 * First step of the angle check: it shows instructions and a Next button that replaces this
 * fragment with step two. The arguments carry two strings, and when the first is non-empty it is
 * parsed as JSON into a HisiMenu.
 */
package com.mibetro.dashcam.ui.activity.menusetting.dr2200;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.midrive.base.ui.BaseFragment;

public class CameraAngleStepOneFragment extends BaseFragment {

    private static final String KEY_PARAM1 = "key_param1";
    private static final String KEY_PARAM2 = "key_param2";
    private HisiMenu menu;

    private void initViews() {
    }

    public static CameraAngleStepOneFragment newInstance(String param1, String param2) {
        CameraAngleStepOneFragment fragment = new CameraAngleStepOneFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PARAM1, param1);
        args.putString(KEY_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container and no attachToRoot argument, the layout is added to the
        // container and inflate returns the container; findViewById still finds the button inside
        // it.
        View layout = inflater.inflate(R.layout.dc_fragment_dr2200_camera_angle_check_stepone, container);
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString(KEY_PARAM1))) {
            menu = JSON.parseObject(getArguments().getString(KEY_PARAM1), HisiMenu.class);
        }
        bindNextButton(layout);
        initViews();
    }

    private void bindNextButton(View view) {
        // startWithPop replaces this fragment with step two, so going back from step two does not
        // return here; the cast requires the host to be CameraAngleCheckActivity.
        view.findViewById(R.id.next)
                .setOnClickListener(v -> startWithPop(((CameraAngleCheckActivity) _mActivity).createStepTwoFragment()));
    }
}
