/*
 * Shows the instructions for devices with a screen, with the second info line filled through
 * StepOneActivity.setTextWithWifiIcon from a string resource. CategoryStepOneFragment loads it for
 * category 0.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;

public class ScreenStepOneFragment extends BaseFragment {

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dc_fragment_step_one_screen, container, true);
        TextView info2View = contentView.findViewById(R.id.info_2);
        StepOneActivity.setTextWithWifiIcon(info2View, getString(R.string.dc_category_guide_step_one_info_2));
    }

}
