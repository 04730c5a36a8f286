/*
 * Shows the reset or mode-switch instructions for the plugin, with image and text chosen by the
 * plugin name read from whichever host activity is present. The tip link opens the matching help
 * activity. The next button replaces this page with the guide fragment under ActivePluginActivity
 * or the diagnosis check fragment under DiagnosisActivity.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.active;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.cellularnet.BleModelSwitchTipActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.BleResetTipActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.diagnosis.DiagnosisActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.diagnosis.DiagnosisCheckFragment;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;

public class CellularResetAlertFragment extends BaseFragment {

    private View rootView;
    private ImageView iconView;
    private TextView text1View;
    private TextView text2View;
    private TextView text3View;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dc_fragment_4g_active_reset_alert, container, true);
        iconView = rootView.findViewById(R.id.icon);
        text1View = rootView.findViewById(R.id.text1);
        text2View = rootView.findViewById(R.id.text2);
        text3View = rootView.findViewById(R.id.text3);

        String deviceType;
        // Any other host leaves deviceType null, which falls through to the else branch below.
        if (getActivity() instanceof ActivePluginActivity) {
            deviceType = ((ActivePluginActivity) getActivity()).getPluginName();
        } else if (getActivity() instanceof DiagnosisActivity) {
            deviceType = ((DiagnosisActivity) getActivity()).getPluginName();
        } else {
            deviceType = null;
        }
        TextView tip = rootView.findViewById(R.id.tip);

        // Calling equals on the constant keeps a null deviceType from throwing.
        if ("Mai2200HisiDashCam".equals(deviceType)) {
            iconView.setImageResource(R.mipmap.dc_ic_2200_power);
            text1View.setText(R.string.dc_ble_model_switch_info_1);
            text2View.setText(R.string.dc_ble_model_switch_info_2);
            tip.setText(R.string.dc_ble_model_switch_tip);
            text1View.setGravity(Gravity.START);
            text2View.setGravity(Gravity.START);
            text3View.setGravity(Gravity.START);
        } else {
            iconView.setImageResource(R.mipmap.dc_ic_1500_wifi_power);
            text1View.setText(R.string.dc_ble_reset);
            // This branch hides the second line and leaves the third line as the layout defines
            // it.
            text2View.setVisibility(View.GONE);
            tip.setText(R.string.dc_ble_reset_tip);
        }
        tip.setOnClickListener(v -> {
            if ("Mai2200HisiDashCam".equals(deviceType)) {
                startActivity(new Intent(getContext(), BleModelSwitchTipActivity.class));
            } else {
                startActivity(new Intent(getContext(), BleResetTipActivity.class));
            }
        });
        rootView.findViewById(R.id.next).setOnClickListener(v -> {
            if (getActivity() != null) {
                // Under any other host the fragment stays null and the button does nothing.
                SupportFragment nextFragment = null;
                if (getActivity() instanceof ActivePluginActivity) {
                    nextFragment = new CellularGuideFragment();
                } else if (getActivity() instanceof DiagnosisActivity) {
                    nextFragment = new DiagnosisCheckFragment();
                }

                if (null != nextFragment) {
                    // Turns off the transition animation for this replacement only.
                    nextFragment.getSupportDelegate().setAnimationEnabled(false);
                    replaceFragment(nextFragment);
                }
            }
        });
    }
}
