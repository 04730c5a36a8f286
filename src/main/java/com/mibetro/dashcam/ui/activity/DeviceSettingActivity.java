/*
 * Lists device settings in a RecyclerView and picks a presenter and adapter pair by model tier.
 * Tier 1 gets DialogHelper with HisiSettingPresenter; every other tier gets SettingAdapter with
 * DeviceSettingPresenter. The activity holds the presenter only as an ActivityResultHandler. It
 * forwards activity results to it and calls onPrepare on each resume, so loading the settings is
 * up to the presenter.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.adapter.DialogHelper;
import com.mibetro.dashcam.ui.adapter.SettingAdapter;
import com.mibetro.dashcam.ui.contract.ActivityResultHandler;
import com.mibetro.dashcam.ui.presenter.impl.DeviceSettingPresenter;
import com.mibetro.dashcam.ui.presenter.impl.HisiSettingPresenter;
import com.mibetro.dashcam.util.DashCamUtils;

public class DeviceSettingActivity extends BaseDeviceActivity {
    public RecyclerView recyclerView;

    /**
     * Typed as the shared interface so that either presenter fits; it is assigned in initList
     * before onResume can use it.
     */
    private ActivityResultHandler settingPresenter;

    private SettingAdapter settingAdapter;
    private DialogHelper settingMenuAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_setting));
        initList();
    }

    private void initList() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        // improve performance if you know that changes in content do not change the layout size
        // of the RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Tier 1 uses the DialogHelper-backed list; any other tier value falls back to
        // SettingAdapter.
        if (DashCamUtils.getModelTier(getPlatformName()) == 1) {
            settingMenuAdapter = new DialogHelper(this);
            this.settingPresenter = new HisiSettingPresenter(this, settingMenuAdapter);
            recyclerView.setAdapter(settingMenuAdapter);
        } else {
            settingAdapter = new SettingAdapter(this);
            this.settingPresenter = new DeviceSettingPresenter(this, settingAdapter);
            recyclerView.setAdapter(settingAdapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        settingPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only the first one, so the presenter can refresh
        // settings changed elsewhere.
        settingPresenter.onPrepare();
    }
}
