/*
 * Inflates the no-screen instruction layout into the container. CategoryStepOneFragment loads it
 * for category 1, and it has no logic of its own.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;

public class CategoryStepOneNoScreenFragment extends BaseFragment {

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_guide_step_one_category_no_sreen, container);
    }
}
