/*
 * Inflates the dc_fragment_acc_off layout as a fragment whose setup hooks are empty, and makes
 * back finish the host activity.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;

public class DeviceGuideAccOffFragment extends BaseFragment {

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two-argument inflate attaches the layout to a non-null container and then returns
        // the container, not the inflated root.
        View view = inflater.inflate(R.layout.dc_fragment_acc_off, container);
        initView(view);
        init();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true marks back as handled, so the whole activity closes instead of the
        // fragment being popped.
        _mActivity.finish();
        return true;
    }

    private void init() {

    }

    private void initView(View view) {

    }


}
