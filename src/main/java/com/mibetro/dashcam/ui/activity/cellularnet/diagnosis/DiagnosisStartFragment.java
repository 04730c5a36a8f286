/*
 * First page of the 4G diagnosis. The Next button starts disabled and follows the checkbox state.
 * Tapping it hands two actions to AppHelper.checkBluetoothEnvironment, and only the second does
 * any work. That action swaps this page for CellularResetAlertFragment when the host
 * DiagnosisActivity reports a tire pressure alert, and for DiagnosisCheckFragment otherwise.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.diagnosis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.cellularnet.active.CellularResetAlertFragment;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;
import com.mibetro.midrive.base.util.AppHelper;

import io.reactivex.functions.Action;

/**
 * 4G诊断开始
 */
public class DiagnosisStartFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dc_fragment_4g_diagnosis_start, container, true);
        ImageView checkBoxView = (ImageView) rootView.findViewById(R.id.checkbox);
        TextView nextView = (TextView) rootView.findViewById(R.id.next);
        // Next stays unusable until the checkbox container has been tapped to a selected state.
        nextView.setEnabled(false);
        // Each tap flips the container's selected flag and swaps the checkbox image to match.
        rootView.findViewById(R.id.checkbox_container).setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            checkBoxView.setImageResource(v.isSelected() ? R.mipmap.dc_ic_checked : R.mipmap.dc_ic_uncheck);
            nextView.setEnabled(checkBoxView.isSelected());
        });
        nextView.setOnClickListener(this);
    }

    private DiagnosisActivity getDiagnosisActivity() {
        return (DiagnosisActivity)getActivity();
    }

    @Override
    public void onClick(View v) {
        // The first action has an empty body, so nothing happens on that path.
        AppHelper.checkBluetoothEnvironment(getDiagnosisActivity(), new Action() {
            @Override
            public void run() throws Exception {

            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                SupportFragment fragment;
                if (getDiagnosisActivity().hasTirePressureAlert()) {
                    fragment = new CellularResetAlertFragment();
                } else {
                    fragment = new DiagnosisCheckFragment();
                }
                // Animation is turned off before the replace, as in the other diagnosis pages.
                fragment.getSupportDelegate().setAnimationEnabled(false);
                replaceFragment(fragment);
            }
        });
    }
}
