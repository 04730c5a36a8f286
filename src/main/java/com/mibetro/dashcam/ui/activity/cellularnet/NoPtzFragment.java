/*
 * Monitor screen for devices without pan-tilt control; it defers lazy init and view creation to
 * AbstractCellularMonitorFragment and ignores the loaded menu.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.dashcam.model.hisi.HisiMenu;

public class NoPtzFragment extends AbstractCellularMonitorFragment {

    @Override
    public void lazyInit() {
        super.lazyInit();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {

    }

    @Override
    public void onMenuLoaded(HisiMenu menu) {

    }
}
